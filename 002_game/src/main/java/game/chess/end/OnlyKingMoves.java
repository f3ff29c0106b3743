/*
 * Applies the outcome when every action generated for the player to move starts from a royal
 * piece.
 */
package game.chess.end;

import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.actions.ChessAction;
import game.chess.piece.PieceState;

/**
 * The player to move can move nothing but royal pieces.
 */
public final class OnlyKingMoves extends BaseEndCondition
{
	public OnlyKingMoves(Object json, Topology topology)
	{
		super(json, topology);
	}

	@Override
	public final void apply(ChessEngine game)
	{
		if (game.isTerminal()) return;
		else if (!validPlayer(game.getOwner())) return;
		// Actions are generated on a copy rather than on game itself.
		final ChessEngine copy = game.deepCopy();
		boolean royalMove = false;
		for (ChessAction action : copy.generateActions())
		{
			final int from = action.fromCell(copy);
			// An action whose from cell is off the board has no mover, so the check ends early
			// with no outcome.
			final PieceState mover = from >= 0 && from < copy.topology().cellCount() ? copy.pieceForCell(from) : null;
			if (mover == null || !mover.pieceType.isRoyal())
				return;
			royalMove = true;
		}
		// royalMove stays false when there are no actions, so a position with no moves gives no
		// outcome here.
		if (royalMove)
		{
			applyOutcome(game);
			game.setReason(game.getOwnerName() + " can only move royal pieces!");
		}
	}

	@Override
	public final void addToScores(ChessEngine game, PieceState state, double[] scores)
	{
	}

	@Override
	public final String explainScores(ChessEngine game, PieceState state)
	{
		return "";
	}
}
