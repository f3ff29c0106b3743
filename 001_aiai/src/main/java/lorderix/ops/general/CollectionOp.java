/*
 * Base for ops that return collections, such as Union and CrossProduct: describeMe reports a
 * collection result and a variadic collection parameter list.
 */
package lorderix.ops.general;

import aiai.core.utility.json.JSONUtilities;

public abstract class CollectionOp extends BaseOp {

	@Override
	public String describeMe() {
		return JSONUtilities.stringObject(JSONUtilities.stringKV("type", "set op"),
				JSONUtilities.stringKV("name", this.getClass().getCanonicalName()),
				JSONUtilities.stringKV("return", "collection"),
				JSONUtilities.stringKV("params", "collection..."));
	}

}
