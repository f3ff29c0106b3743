package game.chess.piece;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A set of pieces of one family, held by ordinal and iterated in ordinal order.
 */
public final class PieceSet implements Iterable<Piece>
{
	/**
	 * The slot at a piece's ordinal holds that piece or null. size counts the filled slots.
	 */
	private Piece[] members;
	private int size;

	public PieceSet(int capacity)
	{
		members = new Piece[capacity];
	}

	/** @return true if the piece was not already present; a null piece is ignored */
	public boolean add(Piece p)
	{
		if (p == null)
			return false;
		// Grows past the initial capacity when needed.
		if (p.ordinal() >= members.length)
			members = Arrays.copyOf(members, p.ordinal() + 1);
		// A duplicate leaves the set and size unchanged.
		if (members[p.ordinal()] != null)
			return false;
		members[p.ordinal()] = p;
		size++;
		return true;
	}

	public void addAll(PieceSet that)
	{
		for (Piece p : that)
			add(p);
	}

	public int size()
	{
		return size;
	}

	@Override
	public Iterator<Piece> iterator()
	{
		return new Iterator<Piece>()
		{
			// Starts at the first filled slot. Iteration ends when the index reaches the array
			// length.
			private int next = advance(0);

			private int advance(int from)
			{
				while (from < members.length && members[from] == null)
					from++;
				return from;
			}

			@Override
			public boolean hasNext()
			{
				return next < members.length;
			}

			@Override
			public Piece next()
			{
				if (!hasNext())
					throw new NoSuchElementException();
				Piece p = members[next];
				next = advance(next + 1);
				return p;
			}
		};
	}
}
