/*
 * Base for conditional tests: describeMe reports a boolean result and lists the keys from
 * mglDefaults as parameters, so a subclass that adds defaults shows them in its description.
 */
package lorderix.ops.game.rule.test;

import aiai.core.utility.json.JSONUtilities;

import lorderix.ops.general.BaseOp;

public abstract class BaseTest extends BaseOp {

	@Override
	public String describeMe() {
		return JSONUtilities.stringObject(JSONUtilities.stringKV("type", "conditional test"),
		JSONUtilities.stringKV("name", this.getClass().getCanonicalName()),
		JSONUtilities.stringKV("return", "boolean"),
		JSONUtilities.stringKV("params", JSONUtilities.objectDetail(mglDefaults())));
	}

}
