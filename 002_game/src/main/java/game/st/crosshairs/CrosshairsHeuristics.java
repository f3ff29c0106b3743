package game.st.crosshairs;

import aiai.core.action.ActionInstance;
import aiai.core.utility.json.JSONUtilities;

import game.st.crosshairs.actions.PlaneActions;

import java.util.List;

/**
 * Evaluation for {@link CrosshairsGame}: planes still in play, their height, and enemy planes in
 * their line of fire. Weights come from the definition.
 */
public final class CrosshairsHeuristics
{
	private final int planeWt, heightWt, aimWt;

	public CrosshairsHeuristics(Object json)
	{
		planeWt = JSONUtilities.findInt(json, "planeWeight", 100);
		heightWt = JSONUtilities.findInt(json, "heightWeight", 5);
		aimWt = JSONUtilities.findInt(json, "aimWeight", 20);
	}

	public int[] calcHeuristics(CrosshairsGame game)
	{
		// One slot per player plus slot 0, indexed by owner.
		int[] scores = new int[game.numPlayers + 1];
		for (Plane p : game.pieces)
		{
			if (p == null)
				continue;
			scores[p.owner] += planeWt;
			// A plane off the board or in a cloud scores only for being in play.
			if (p.location < 0 || game.isCloud[p.location])
				continue;
			scores[p.owner] += heightWt * p.height;
			// The first plane on the line of fire counts when it is an enemy.
			for (int cell : game.topology().radials()[p.location][p.direction])
			{
				// A cloud blocks the line of fire beyond it.
				if (game.isCloud[cell])
					break;
				if (game.board[cell] == 0)
					continue;
				// Board values are piece index + 1, with 0 for an empty cell.
				if (game.pieces[game.board[cell] - 1].owner != p.owner)
					scores[p.owner] += aimWt;
				break;
			}
		}
		return scores;
	}

	/** Moves first, then additions, and crashes and passes last. */
	public int[] recommendedMoveOrder(CrosshairsGame game)
	{
		List<ActionInstance> actions = game.generateActions();
		int[] order = new int[actions.size()];
		int n = 0;
		// Each pass keeps generation order within its rank; actions [pass, move, add] give [1, 2,
		// 0].
		for (int rank = 0; rank < 3; ++rank)
			for (int i = 0; i < order.length; ++i)
				if (rank(actions.get(i)) == rank)
					order[n++] = i;
		return order;
	}

	private static int rank(ActionInstance ai)
	{
		if (ai.isPass() || ai.idx() == PlaneActions.CRASH.ordinal())
			return 2;
		return ai.idx() == PlaneActions.ADD.ordinal() ? 1 : 0;
	}
}
