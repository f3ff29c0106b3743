/*
 * Applies the outcome when the player to move has received at least limit checks by the engine's
 * counter. It also scores each player by the share of that limit reached.
 */
package game.chess.end;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.piece.PieceState;

/**
 * The player to move has been put in check "checks" times (default 3).
 */
public final class ThreeChecks extends BaseEndCondition
{
	final int limit;

	public ThreeChecks(Object json, Topology topology)
	{
		super(json, topology);
		limit = JSONUtilities.findInt(json, "checks", 3);
	}

	@Override
	public final void apply(ChessEngine game)
	{
		if (game.isTerminal()) return;
		else if (!validPlayer(game.getOwner())) return;
		else if (game.checks[game.getOwner()] >= limit)
		{
			applyOutcome(game);
			game.setReason(game.getOwnerName() + " has been checked " + limit + " times!");
		}
	}

	@Override
	public final void addToScores(ChessEngine game, PieceState state, double[] scores)
	{
		// The penalty grows linearly: with limit 3 and two checks received, a player loses two
		// thirds of threeCheckPenalty.
		for (int whom = 1; whom <= game.numAgents(); ++whom)
			scores[whom] -= game.data.threeCheckPenalty * (double) game.checks[whom] / limit;
	}

	@Override
	public final String explainScores(ChessEngine game, PieceState state)
	{
		// Reads state.owner, so state must not be null here.
		return "checks received: " + game.checks[state.owner] + " of " + limit + "\n";
	}
}
