package lorderix.ops.game.op.action;

import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;

import java.util.List;
import java.util.Map;

import lorderix.action.ActionInstanceImpl;
import lorderix.game.MglGame;
import lorderix.ops.OpException;

/**
 * This op is used when movement options from the current state should be multiple steps rather than one at a time. On turns
 * where the history count modulo the divisor differs from the remainder, each action is copied without its next-player steps,
 * so the same agent moves again.
 */
public class MultiMove extends ActionOp {
	/**
	 * With divisor 2 and remainder 0, turns with an even history count are left unchanged.
	 */
	private int divisor = 2;	// the history count is taken modulo this value
	private int remainder = 0;	// turns with this remainder are left unchanged
	
	
	@Override
	protected List<ActionInstanceImpl> processActions(MglGame game, List<ActionInstanceImpl> source,
			List<ActionInstanceImpl> dest) {
		int numActions = game.historyCount();
		// A divisor of 0 throws ArithmeticException here.
		if ((numActions % divisor) == remainder) {
			return source;	// if we aren't processing anything, then we save the translation time and cost
		}
		
		for (ActionInstanceImpl ai : source) {
			ActionInstanceImpl prev = ai;
			while (prev != null && prev.isNextPlayer()) prev = prev.next;
			if (prev != null) {
				// Only the head is copied; the following steps are still the original objects, so
				// unlinking them also changes source chains.
				prev = ActionInstanceImpl.copy(prev);
				dest.add(prev);
				ActionInstanceImpl cur = prev.next;
				while (cur != null) {
					if (cur.isNextPlayer()) {
						prev.next = cur.next;
						cur = cur.next;
					} else {
						prev = cur;
						cur = cur.next;
					}
				}
			}
		}
		return dest;
	}
	
	@Override
	public void init(Object resolver, Object mgl) throws FactoryException, OpException {
		super.init(resolver, mgl);
		Map<String, Object> defaults = mglDefaults();
		this.divisor = ((Number) JSONUtilities.objectFromPath(mgl, "divisor", defaults)).intValue();
		this.remainder = ((Number) JSONUtilities.objectFromPath(mgl, "remainder", defaults)).intValue();
	}

	@Override
	public Map<String, Object> mglDefaults() {
		Map<String, Object> results = super.mglDefaults();
		results.put("divisor", 2);
		results.put("remainder", 0);
		return results;
	}

}
