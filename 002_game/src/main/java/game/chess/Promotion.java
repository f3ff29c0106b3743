package game.chess;

import aiai.core.utility.bitboard.IBitBoard2D;

import game.chess.piece.Piece;
import game.chess.piece.PieceSet;

/**
 * One promotion entry: the piece, the cells where it promotes, whether it must, and what it may
 * become.
 */
public final class Promotion
{
	public final Piece piece;
	public final IBitBoard2D cells;
	/**
	 * When true, the piece must promote on these cells; otherwise promotion is optional.
	 */
	public final boolean isMust;
	public final PieceSet targets;

	public Promotion(Piece piece, IBitBoard2D cells, boolean isMust, PieceSet targets)
	{
		this.piece = piece;
		this.cells = cells;
		this.isMust = isMust;
		this.targets = targets;
	}
}
