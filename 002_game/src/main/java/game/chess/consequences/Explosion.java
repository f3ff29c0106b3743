package game.chess.consequences;

import game.chess.ChessEngine;
import game.chess.piece.PieceState;

/**
 * Atomic chess: a capture explodes, removing the capturing piece and every piece other than a
 * pawn on the neighbouring cells.
 */
public final class Explosion implements Consequence
{
	@Override
	public void applyConsequences(ChessEngine game, int from, int to, MoveType type)
	{
		if (type != MoveType.CAPTURE_NOPROMOTE && type != MoveType.CAPTURE_PROMOTE)
			return;
		// Neighbouring pawns of either side survive; every other neighbouring piece is removed.
		for (int cell : game.topology().neighbours()[to])
		{
			final PieceState victim = game.pieceForCell(cell);
			if (victim != null && !victim.pieceType.isPawn())
				game.deletePiece(cell);
		}
		// The capturer on to is removed too, pawn or not.
		if (game.pieceForCell(to) != null)
			game.deletePiece(to);
		game.setLastExplosion(to);
	}
}
