package game.chess.constraint;

import game.chess.ChessEngine;
import game.chess.piece.PieceState;

/**
 * A piece may not be dropped where it would never be able to move.
 */
public final class NoDropUnlessMoves implements Constraint
{
	@Override
	public boolean isForbidden(ChessEngine game)
	{
		final PieceState dropped = DropRules.dropped(game);
		// Forbidden only when both calls, with the last argument false and true, yield no moves.
		return dropped != null && dropped.pieceType.generator().movesFrom(game, dropped.pieceType, dropped.owner, dropped.cell, false).isEmpty()
				&& dropped.pieceType.generator().movesFrom(game, dropped.pieceType, dropped.owner, dropped.cell, true).isEmpty();
	}
}
