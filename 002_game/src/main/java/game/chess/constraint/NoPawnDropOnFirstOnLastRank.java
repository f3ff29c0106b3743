package game.chess.constraint;

import game.chess.ChessEngine;
import game.chess.piece.PieceState;

/**
 * A pawn may not be dropped on the first or the last rank.
 */
public final class NoPawnDropOnFirstOnLastRank implements Constraint
{
	@Override
	public boolean isForbidden(ChessEngine game)
	{
		final PieceState dropped = DropRules.dropped(game);
		if (dropped == null || !dropped.pieceType.isPawn())
			return false;
		// gridPos[1] is the rank. 0 and rows-1 are the edge ranks, so both are banned for either
		// player.
		final int rank = game.topology().getCell(dropped.cell).gridPos[1];
		return rank == 0 || rank == game.topology().dimensions()[1] - 1;
	}
}
