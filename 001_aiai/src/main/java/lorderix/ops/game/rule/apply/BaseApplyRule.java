/*
 * Gives apply rules one shared JSON self-description, so each subclass only has to supply act.
 */
package lorderix.ops.game.rule.apply;

import aiai.core.utility.json.JSONUtilities;

import lorderix.ops.game.rule.BaseRule;

public abstract class BaseApplyRule extends BaseRule {
////////////////////////////////////////////////////////////////////////////////////////////////////////
@Override public String describeMe() {
    // The params entry documents the call shape act receives: the game first, then the integer
    // move index n.
    return JSONUtilities.stringObject(JSONUtilities.stringKV("type", "apply rule"),
                          JSONUtilities.stringKV("name", getClass().getCanonicalName()),
                          JSONUtilities.stringKV("params", JSONUtilities.stringArray(
                                  JSONUtilities.stringKV("game", "Game"),
                                  JSONUtilities.stringKV("n", "int"))) );
}//describeMe


}
