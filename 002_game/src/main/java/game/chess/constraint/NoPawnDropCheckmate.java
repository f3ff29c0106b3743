/*
 * Forbids a pawn drop that mates. A copy hands the turn to the opponent and rebuilds its threat
 * maps and check flag, then tests for check with no legal moves.
 */
package game.chess.constraint;

import game.chess.ChessEngine;
import game.chess.piece.PieceState;

/**
 * A pawn drop may not give checkmate.
 */
public final class NoPawnDropCheckmate implements Constraint
{
	@Override
	public boolean isForbidden(ChessEngine game)
	{
		final PieceState dropped = DropRules.dropped(game);
		if (dropped == null || !dropped.pieceType.isPawn())
			return false;
		final ChessEngine reply = game.deepCopy();
		reply.clearActions();
		reply.advancePlayer();
		reply.setThreatMaps();
		reply.setInCheckFlag();
		return reply.isInCheck() && !reply.hasLegalMoves();
	}
}
