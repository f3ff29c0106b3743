/*
 * Supplies the shared description for value operations: a JSON object giving the type, the class
 * name, a "value" return kind and the parameter defaults reported by mglDefaults.
 */
package lorderix.ops.game.op.value;

import aiai.core.utility.json.JSONUtilities;

import lorderix.ops.general.BaseOp;

public abstract class BaseValueOp extends BaseOp {

@Override public String describeMe() {
    return JSONUtilities.stringObject(JSONUtilities.stringKV("type", "value op"),
                        JSONUtilities.stringKV("name", getClass().getCanonicalName()),
                        JSONUtilities.stringKV("return", "value"),
                        JSONUtilities.stringKV("params", JSONUtilities.objectDetail(mglDefaults())));

}//describeMe


}
