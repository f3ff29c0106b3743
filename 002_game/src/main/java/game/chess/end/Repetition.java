/*
 * Applies the configured outcome once the engine's repetition count reaches moves (JSON, default
 * 3). It adds no score terms.
 */
package game.chess.end;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.piece.PieceState;

/**
 * The same position has occurred "moves" times (default 3).
 */
public final class Repetition extends BaseEndCondition
{
	final int moves;

	public Repetition(Object json, Topology topology)
	{
		super(json, topology);
		moves = JSONUtilities.findInt(json, "moves", 3);
	}

	@Override
	public final void apply(ChessEngine game)
	{
		if (game.isTerminal()) return;
		else if (!validPlayer(game.getOwner())) return;
		else if (game.getRepetitions() >= moves)
		{
			applyOutcome(game);
			game.setReason("Position repeated " + moves + " times!");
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
