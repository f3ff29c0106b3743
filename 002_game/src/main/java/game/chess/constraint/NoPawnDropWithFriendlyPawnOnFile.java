package game.chess.constraint;

import game.chess.ChessEngine;
import game.chess.piece.PieceState;

/**
 * A pawn may not be dropped on a file that already holds an unpromoted pawn of its owner.
 */
public final class NoPawnDropWithFriendlyPawnOnFile implements Constraint
{
	@Override
	public boolean isForbidden(ChessEngine game)
	{
		final PieceState dropped = DropRules.dropped(game);
		// The count includes the dropped pawn, so more than 1 means another own pawn is on the
		// file.
		return dropped != null && dropped.pieceType.isPawn()
				&& DropRules.countOnFile(game, dropped, s -> s.pieceType.isPawn()) > 1;
	}
}
