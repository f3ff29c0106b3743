package lorderix.ops.game.op.action;

import aiai.core.utility.json.JSONUtilities;

import java.util.ArrayList;
import java.util.List;

import lorderix.action.ActionInstanceImpl;
import lorderix.action.BoardActionType;
import lorderix.domain.FactorySettings;
import lorderix.game.MglGame;
import lorderix.ops.OpException;
import lorderix.ops.general.BaseOp;
import lorderix.world.board.Board;

/**
 * Base for ops that filter or rewrite a list of candidate actions; subclasses only implement
 * processActions.
 */
public abstract class ActionOp extends BaseOp {
	@Override
	/**
	 * Get the action definitions suitable for showing as documentation.
	 */
	public String describeMe() {
		return JSONUtilities.stringObject(JSONUtilities.stringKV("type", "action op"),
				JSONUtilities.stringKV("name", this.getClass().getCanonicalName()),
				JSONUtilities.stringKV("return", "actions"),
				JSONUtilities.stringKV("params", JSONUtilities.objectDetail(mglDefaults())));
	}

	/**
	 * This is the framework for the modifier; it resolves the single MGL parameter
	 * to the list of supplied actions and hands off to the specific processActions
	 * method that each op specializes, together with an empty list for the results.
	 */
	@Override
	public Object act(Object... params) {
		// The op takes its action list from exactly one MGL parameter, so any other count is
		// rejected before resolving.
		if (mglParams.size() != 1)
			throw new OpException(this.getClass().getCanonicalName() + " expected exactly one parameter in MGL definition.");
		Object test = FactorySettings.resolveMglParam(params, 0, mglParams);
		// A resolved value that is not a List cannot be treated as actions; the message names the
		// class of the configured parameter.
		if (!(test instanceof List))
			throw new OpException(this.getClass().getCanonicalName() + " doesn't know how to convert "
					+ mglParams.get(0).getClass().getName() + " to an action list");
		// params[0] is taken to be the game; a different first argument fails here with a
		// ClassCastException.
		MglGame game = (MglGame) params[0];
		List<ActionInstanceImpl> source = (List<ActionInstanceImpl>) test;
		// Subclasses append to this fresh list, so the caller's source list is only touched by ops
		// that mutate or return it.
		List<ActionInstanceImpl> results = new ArrayList<ActionInstanceImpl>(100);
		return processActions(game, source, results);
	}

	abstract protected List<ActionInstanceImpl> processActions(MglGame game, List<ActionInstanceImpl> source,
			List<ActionInstanceImpl> dest);

	/**
	 * Many of the actions transform the state of the game board, but do not include
	 * that their next state nor the "captured" state of a position. This method
	 * identifies if there is a capture that results from an ActionInstanceImpl.
	 * 
	 * @param board the state of the board before an action
	 * @param ai    a single action (not a sequence of compound actions) that defines
	 *              the new updates to the board
	 * @return the position that is captured if one occurs, otherwise -1.
	 */
	final static protected int identifyCaptureCell(Board board, ActionInstanceImpl ai) {
		// Default -1 covers non-board action types and the types that never land on an occupied
		// target.
		int captureCell = -1;
		if (ai.actionType instanceof BoardActionType)
			switch ((BoardActionType) ai.actionType) {
				case ADD:
					captureCell = ai.p1;
					break;
				case REMOVE:
					captureCell = ai.p1;
					break;
				case SWAP:
					captureCell = -1;
					break;
				case SWAP_SIDES:
					captureCell = -1;
					break;
				case CHANGE_OWNER:
					captureCell = -1;
					break;
				case SET:
					captureCell = -1;
					break;
				// A translate lands on p2, so that is the cell that can hold a victim.
				case TRANSLATE:
					captureCell = ai.p2;
					break;
				default:
					break;
			}
		// Only an owned cell (owner above 0) counts as a capture; an empty or unowned target gives
		// -1.
		if (captureCell == -1 || board.cellOwner(captureCell) <= 0)
			return -1;
		return captureCell;
	}

}
