/*
 * Chooses a branch from the value of a test: init builds the test task and one task for each entry
 * of the "cases" object, and act evaluates the test, looks the result up among those keys and runs
 * the matching task. init must run before act.
 */
package lorderix.ops.general;

import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;

import java.util.HashMap;
import java.util.Map;

import lorderix.domain.GenericTask;
import lorderix.ops.OpException;

/**
 * Case accepts a value and a hashmap of tests and returns the associated value.
 */

public class Case extends BaseOp {
	/**
	 * Keys are the String keys of the "cases" object, so only a test result equal to such a String
	 * finds its task.
	 */
	final Map<Object, GenericTask> cases = new HashMap<>();
	GenericTask variable;
	private static final String DEFAULT = "default";
	
	@Override
	public Object act(Object ... args) {
		Object key = variable.act(args);
		// HashMap lookup uses equals, so an Integer 2 from the test does not match the key "2" and
		// falls through to the "default" entry.
		GenericTask task = cases.get(key);
		if (task == null) task = cases.get(DEFAULT);
		// With no matching key, a "default" entry is needed here, or task is still null.
		return task.act(args);
	}
	
	@Override
	public String describeMe() {
		return JSONUtilities.stringObject(JSONUtilities.stringKV("type", "set op"),
				JSONUtilities.stringKV("name", this.getClass().getCanonicalName()),
				JSONUtilities.stringKV("return", "collection"),
				JSONUtilities.stringKV("params", JSONUtilities.objectDetail(mglDefaults())));
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void init(Object resolver, Object mgl) throws OpException, FactoryException {
		// assign the test variable
		Object value = JSONUtilities.searchValueForKey(mgl, "test");
		variable = toClass(resolver, value);
		// assign the cases
		Map<String,Object> map = (Map<String,Object>) JSONUtilities.searchValueForKey(mgl, "cases");
		// The "cases" value must be a map; each entry is built through toClass, so each one needs
		// its own "class" key.
		for (Map.Entry<String,Object> e : map.entrySet()) {
			cases.put(e.getKey(), toClass(resolver, e.getValue()));
		}
		
	}
	
	@Override
	public Map<String, Object> mglDefaults() {
		Map<String, Object> results = super.mglDefaults();
		results.put("test", null);
		results.put("cases", null);
		return results;
	}

}
