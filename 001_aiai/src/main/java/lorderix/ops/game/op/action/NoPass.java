/*
 * Drops voluntary pass actions and keeps every other candidate. Only the head action's type is
 * checked.
 */
package lorderix.ops.game.op.action;

import java.util.List;

import lorderix.action.ActionInstanceImpl;
import lorderix.game.MglGame;

public class NoPass extends ActionOp {

	
	@Override
	protected List<ActionInstanceImpl> processActions(MglGame game, List<ActionInstanceImpl> source,
			List<ActionInstanceImpl> dest) {
		for (ActionInstanceImpl ai : source)
			if (ai.actionType != ActionInstanceImpl.VOLUNTARY_PASS_ACTION) {
				dest.add(ai);
			}
		return dest;
	}
	
}
