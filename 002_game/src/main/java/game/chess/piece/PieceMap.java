package game.chess.piece;

import java.util.Arrays;

/**
 * A map keyed by piece, held in an array indexed by ordinal.
 */
public final class PieceMap<T>
{
	private Object[] values;

	public PieceMap(int capacity)
	{
		values = new Object[capacity];
	}

	@SuppressWarnings("unchecked")
	public T get(Object key)
	{
		// A key that is not a piece, or whose ordinal is past the array, reads as absent.
		if (!(key instanceof Piece))
			return null;
		int idx = ((Piece) key).ordinal();
		return idx < values.length ? (T) values[idx] : null;
	}

	public void put(Piece key, T value)
	{
		// Grows the array to fit the ordinal, so a larger family still works.
		if (key.ordinal() >= values.length)
			values = Arrays.copyOf(values, key.ordinal() + 1);
		values[key.ordinal()] = value;
	}
}
