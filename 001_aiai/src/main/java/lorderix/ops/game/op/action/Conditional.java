/*
 * Routes each candidate action through one of two configured tasks, chosen by a configured test
 * task, and collects whatever the chosen task returns. init reads the "test", "then" and "else"
 * tasks from the MGL definition, so it must run before processActions.
 */
package lorderix.ops.game.op.action;

import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import lorderix.action.ActionInstanceImpl;
import lorderix.domain.GenericTask;
import lorderix.game.MglGame;
import lorderix.ops.OpException;

public class Conditional extends ActionOp {

	GenericTask variable;
	GenericTask ifTrue;
	GenericTask ifFalse;
	
	@Override
	protected List<ActionInstanceImpl> processActions(MglGame game, List<ActionInstanceImpl> source,
			List<ActionInstanceImpl> dest) {
		for (ActionInstanceImpl ai:source) {
			boolean result = false;
			// The test result is reduced to a boolean. A Boolean is used as is, a Collection is
			// true when non-empty, and a Number is true when its int value is nonzero, so 0.5
			// truncates to 0 and counts as false. Any other type raises
			// UnsupportedOperationException.
			Object test = variable.act(game, ai);
			if (test instanceof Boolean) {
				result = (boolean) test;
			} else if (test instanceof Number) {
				result = ((Number)test).intValue() != 0;
			} else if (test instanceof java.util.Collection) {
				result = ((java.util.Collection)test).size() > 0;
			} else {
				throw new UnsupportedOperationException("Conditional doesn't know how to convert " + test.getClass() + " into a true/false value");
			}
			
			// The chosen task gets the game and the original action. A null return drops the
			// action; any other result is cast to ActionInstanceImpl.
			Object modifiedAI = result ? ifTrue.act(game, ai) : ifFalse.act(game, ai);
			if (modifiedAI != null) {
				dest.add((ActionInstanceImpl)modifiedAI);
			}
		}
		return dest;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void init(Object resolver, Object mgl) throws FactoryException, OpException {
		super.init(resolver, mgl);
		Object value = JSONUtilities.searchValueForKey(mgl, "test");
		variable = toClass(resolver, value);
		Object thenTask = JSONUtilities.searchValueForKey(mgl, "then");
		ifTrue = toClass(resolver, thenTask);
		Object elseTask = JSONUtilities.searchValueForKey(mgl,"else");
		ifFalse = toClass(resolver, elseTask);
	}

	@Override
	public Map<String, Object> mglDefaults() {
		// Adds the three task keys with null defaults so describeMe lists them among the
		// parameters.
		Map<String, Object> results = super.mglDefaults();
		results.put("test", null);
		results.put("then", null);
		results.put("else", null);
		return results;
	}
}
