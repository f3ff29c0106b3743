/*
 * Base class for enumerate rules. These take the game as their only parameter and return an int,
 * and describeMe reports that contract as a JSON object naming the concrete subclass.
 */
package lorderix.ops.game.rule.enumerate;

import aiai.core.utility.json.JSONUtilities;

import lorderix.ops.game.rule.BaseRule;

public abstract class BaseEnumerateRule extends BaseRule
    {

    @Override
    public String describeMe()
        {
        return
            JSONUtilities.stringObject(
                JSONUtilities.stringKV("type", "enumerate rule"),
                JSONUtilities.stringKV("name", getClass().getCanonicalName()),
                JSONUtilities.stringKV("return", "int"),
                JSONUtilities.stringKV("params",
                    JSONUtilities.stringObject(
                        JSONUtilities.stringKV("game", "Game")
                    )
                )
            );
        }
    
    }
