/*
 * Does the inverse of keeping captures. It drops every action whose chain removes a piece, changes
 * an owner, adds onto an occupied cell, or translates onto an occupied destination, and keeps the
 * rest.
 */
package lorderix.ops.game.op.action;

import java.util.List;

import lorderix.action.ActionInstanceImpl;
import lorderix.action.BoardActionType;
import lorderix.game.MglGame;

public class RemoveReplacementCaptures extends ActionOp {

	
	@Override
	protected List<ActionInstanceImpl> processActions(MglGame game, List<ActionInstanceImpl> source,
			List<ActionInstanceImpl> dest) {
		for (ActionInstanceImpl ai : source)
			if (!isCapture(game, ai)) {
				dest.add(ai);
			}
		return dest;
	}

	/**
	 * Uses the same test as CapturesOnly. Occupancy comes from the board before the action, so a
	 * chain that vacates a cell and later moves into it still counts as a capture.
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
