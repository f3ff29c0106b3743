/*
 * Gives describe rules a shared JSON self-description: act returns a string and takes the game and
 * an integer move index n.
 */
package lorderix.ops.game.rule.describe;

import aiai.core.utility.json.JSONUtilities;

import lorderix.ops.game.rule.BaseRule;

public abstract class BaseDescribeRule extends BaseRule {
    @Override
    public String describeMe() {
        return JSONUtilities.stringObject(JSONUtilities.stringKV("type", "describe rule"),
                JSONUtilities.stringKV("name", getClass().getCanonicalName()),
                JSONUtilities.stringKV("return", "string"),
                JSONUtilities.stringKV("params", JSONUtilities.stringArray(
                        JSONUtilities.stringKV("game", "Game"),
                        JSONUtilities.stringKV("n", "int"))));

    }//describeMe

}
