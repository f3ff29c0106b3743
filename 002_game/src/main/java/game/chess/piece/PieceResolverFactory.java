package game.chess.piece;

import aiai.core.utility.json.JSONUtilities;

import game.chess.piece.allshogi.AllShogiPieces;
import game.chess.piece.orthodox.OrthodoxPieces;

import java.util.List;

/**
 * Picks the piece family of a definition: the "pieceSet" key ("orthodox" or "allshogi") if given,
 * otherwise the orthodox set when it knows every piece named in the setup, else the shogi set.
 */
public final class PieceResolverFactory
{
	public static PieceResolver create(Object config)
	{
		// New resolvers are built on every call.
		final PieceResolver orthodox = new EnumResolver(OrthodoxPieces.values());
		final PieceResolver shogi = new EnumResolver(AllShogiPieces.values());
		String family = JSONUtilities.findString(config, "pieceSet", "");
		// The match ignores case, so "Orthodox" also selects the orthodox set.
		switch (family.toLowerCase())
		{
			case "orthodox": return orthodox;
			case "allshogi": return shogi;
			// Both setups must be fully known to orthodox. Any unknown name picks the shogi set,
			// and the shogi set is not checked.
			case "": return knowsAll(orthodox, config, "onboard") && knowsAll(orthodox, config, "offboard") ? orthodox : shogi;
			default: throw new IllegalArgumentException("Unknown piece set: " + family);
		}
	}

	private static boolean knowsAll(PieceResolver resolver, Object config, String key)
	{
		// A setup that is absent or not a list counts as fully known.
		Object setup = JSONUtilities.searchValueForKey(config, key);
		if (setup instanceof List<?> list)
		{
			for (Object element : list)
			{
				if (resolver.resolvePiece(JSONUtilities.findString(element, "what", "")) == null)
					return false;
			}
		}
		return true;
	}

	/**
	 * Resolves names of one enum family, ignoring case and treating spaces as underscores.
	 */
	private static final class EnumResolver implements PieceResolver
	{
		private final Piece[] values;

		EnumResolver(Piece[] values)
		{
			this.values = values;
		}

		@Override
		public int pieceCount()
		{
			return values.length;
		}

		@Override
		public Piece resolvePiece(String name)
		{
			// Matches whole names only. For example " dragon king " resolves to DRAGON_KING.
			String key = name.trim().replace(' ', '_');
			for (Piece p : values)
			{
				if (p.name().equalsIgnoreCase(key))
					return p;
			}
			return null;
		}

		@Override
		public PieceSet emptySet()
		{
			return new PieceSet(values.length);
		}

		@Override
		public <T> PieceMap<T> emptyMap()
		{
			return new PieceMap<>(values.length);
		}

		@Override
		public Piece[] values()
		{
			return values;
		}
	}
}
