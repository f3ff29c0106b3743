/*
 * Keeps only actions that place a piece onto an empty cell.
 */
package lorderix.ops.game.op.action;

import java.util.List;

import lorderix.action.ActionInstanceImpl;
import lorderix.action.BoardActionType;
import lorderix.game.MglGame;

public class EmptyOnly extends ActionOp {

	
	@Override
	protected List<ActionInstanceImpl> processActions(MglGame game, List<ActionInstanceImpl> source,
			List<ActionInstanceImpl> dest) {
		for (ActionInstanceImpl ai : source)
			if (isEmpty(game, ai)) {
				dest.add(ai);
			}
		return dest;
	}

	/**
	 * Returns true as soon as any ADD step in the chain targets a cell p1 that is empty on the
	 * current board. Chains with no such step, such as pure translations, are dropped.
	 */
	private final static boolean isEmpty(MglGame game, ActionInstanceImpl ai) {
		for (ActionInstanceImpl next = ai; next != null; next = next.next) {
			if (next.actionType == BoardActionType.ADD && game.board().isEmpty(next.p1))
				return true;
		}
		return false;
	}
	
}
