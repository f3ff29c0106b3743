/*
 * Base for boolean ops such as And and Or: describeMe reports a boolean result and a variadic
 * boolean parameter list instead of listing mglDefaults.
 */
package lorderix.ops.general;

import aiai.core.utility.json.JSONUtilities;

public abstract class BooleanOp extends BaseOp {

	@Override
	public String describeMe() {
		return JSONUtilities.stringObject(JSONUtilities.stringKV("type", "boolean op"),
				JSONUtilities.stringKV("name", this.getClass().getCanonicalName()),
				JSONUtilities.stringKV("return", "boolean"),
				JSONUtilities.stringKV("params", "boolean..."));
	}

}
