/*
 * Picks one of two tasks based on the result of a test task. init builds the test, then and else
 * tasks from the definition, and act evaluates the test, turns its result into true or false and
 * runs the chosen branch with the same args. init must run before act, and a test task is
 * required.
 */
package lorderix.ops.general;

import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;

import java.util.Collection;
import java.util.Map;

import lorderix.domain.GenericTask;
import lorderix.ops.OpException;

/**
 * If accepts a variable, tests the truthiness of the return value, and returns
 * the value of the chosen branch.
 * 
 * Expected MGL structure:
 * 	{ class: "If", 
 * 		test: { class: "...", ...},
 * 		then: { class: "...", ...},
 * 		else: { class: "...", ...} }
 */

public class If extends BaseOp {

	/**
	 * Test task; act calls it first and needs it to be set.
	 */
	GenericTask variable;
	GenericTask ifTrue;
	GenericTask ifFalse;
	
	@Override
	public Object act(Object ... args) {
		// test the variable to see if it's true or false
		boolean result = false;
		Object test = variable.act(args);
		if (test instanceof Boolean) {
			result = (Boolean) test;
		} else if (test instanceof Number) {
			// intValue truncates, so 0.5 counts as false and 1.5 as true, unlike And and Or, which
			// compare doubleValue with zero.
			result = ((Number) test).intValue() != 0;
		} else if (test instanceof Collection) {
			result = ((Collection<?>) test).size() > 0;
		} else {
			// Any other result, null included, ends in an exception.
			throw new UnsupportedOperationException("If doesn't know how to convert " 
					+ test.getClass() + " into a true/false value");
		}
		
		// A branch that is null returns null instead of running anything.
		if (result) {
			return ifTrue == null ? null : ifTrue.act(args);
		} else {
			return ifFalse == null ? null : ifFalse.act(args);
		}
	}
	
	@Override
	public String describeMe() {
		return JSONUtilities.stringObject(JSONUtilities.stringKV("type", "logical op"),
				JSONUtilities.stringKV("name", this.getClass().getCanonicalName()),
				JSONUtilities.stringKV("return", "variable, depends on parameters"),
				JSONUtilities.stringKV("params", JSONUtilities.objectDetail(mglDefaults())));
	}
	
	/**
	 * Each key goes through toClass, which returns null for a null value, so an omitted "then" or
	 * "else" branch gives null from act.
	 */
	@Override
	public void init(Object resolver, Object mgl) throws FactoryException, OpException {
		Object value = JSONUtilities.searchValueForKey(mgl, "test");
		variable = toClass(resolver, value);
		Object thenTask = JSONUtilities.searchValueForKey(mgl, "then");
		ifTrue = toClass(resolver, thenTask);
		Object elseTask = JSONUtilities.searchValueForKey(mgl, "else");
		ifFalse = toClass(resolver, elseTask);
	}
	
	@Override
	public Map<String, Object> mglDefaults() {
		Map<String, Object> results = super.mglDefaults();
		results.put("test", null);
		results.put("then", null);
		results.put("else", null);
		return results;
	}

}
