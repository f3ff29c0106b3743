/*
 * Keeps only the actions whose chain captures something, judged against the board as it stands
 * before the action is applied.
 */
package lorderix.ops.game.op.action;

import java.util.List;

import lorderix.action.ActionInstanceImpl;
import lorderix.action.BoardActionType;
import lorderix.game.MglGame;

public class CapturesOnly extends ActionOp {

	
	@Override
	protected List<ActionInstanceImpl> processActions(MglGame game, List<ActionInstanceImpl> source,
			List<ActionInstanceImpl> dest) {
		for (ActionInstanceImpl ai : source)
			if (isCapture(game, ai)) {
				dest.add(ai);
			}
		return dest;
	}

	/**
	 * Walks the action and each chained next step. It returns true on the first REMOVE, on any
	 * CHANGE_OWNER, on an ADD onto an occupied p1, or on a TRANSLATE whose destination p2 is
	 * occupied. Occupancy is always read from the unchanged board, so earlier steps never affect
	 * later checks.
	 */
	private final static boolean isCapture(MglGame game, ActionInstanceImpl ai) {
		for (ActionInstanceImpl next = ai; next != null; next = next.next) {
			if (next.actionType == BoardActionType.REMOVE)
				return true;
			if (next.actionType == BoardActionType.ADD && !game.board().isEmpty(next.p1))
				return true;
			if (next.actionType == BoardActionType.TRANSLATE && !game.board().isEmpty(next.p2))
				return true;
			if (next.actionType == BoardActionType.CHANGE_OWNER)
				return true;
		}
		return false;
	}
	
}
