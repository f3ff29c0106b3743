/*
 * Applies the outcome when the player to move is not in check but has no legal move. Checkmated
 * handles the in-check case with the same test.
 */
package game.chess.end;

import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.piece.PieceState;

/**
 * The player to move is not in check but has no legal move.
 */
public final class Stalemated extends BaseEndCondition
{
	public Stalemated(Object json, Topology topology)
	{
		super(json, topology);
	}

	@Override
	public final void apply(ChessEngine game)
	{
		// The terminal guard keeps an already set result from being overwritten.
		if (game.isTerminal()) return;
		else if (!validPlayer(game.getOwner())) return;
		else if (!game.isInCheck() && !game.hasLegalMoves())
		{
			applyOutcome(game);
			game.setReason(game.getOwnerName() + " has no legal moves!");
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
