package lorderix.ops.game.op.action;

import java.util.List;

import lorderix.action.ActionInstanceImpl;
import lorderix.action.BoardActions;
import lorderix.game.MglGame;

/**
 * This rule adds a 'swap sides' action to the action list when the history
 * count is exactly one.
 */
public class Swap extends ActionOp
{
	public Swap() {
	}

	@Override
	protected List<ActionInstanceImpl>  processActions(final MglGame game,
												final List<ActionInstanceImpl> source,
												final List<ActionInstanceImpl> dest)
	{
		final int numActions = game.historyCount();
		// Only when exactly one entry is in the history, that is, on the second player's first
		// turn.
		if(numActions!=1) { return source; }

		// We always swap, no matter what
		source.add(BoardActions.swapSides(game.board(),true,game.lastAgent(),game.currentAgent()));
		return source;
	}
}
