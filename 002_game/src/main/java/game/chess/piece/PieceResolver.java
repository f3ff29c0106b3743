package game.chess.piece;

/**
 * Resolves piece names of one piece family.
 */
public interface PieceResolver
{
	int pieceCount();

	/** @return the piece, or null if the name is unknown */
	Piece resolvePiece(String name);

	/**
	 * Sized to pieceCount, one slot per ordinal.
	 */
	PieceSet emptySet();

	<T> PieceMap<T> emptyMap();

	Piece[] values();
}
