package lorderix.ops.game.rule.evaluate;

import aiai.core.utility.json.JSONUtilities;

import lorderix.ops.game.rule.BaseRule;

/**
 * Base class for evaluate rules. Its description lists the defaults from mglDefaults as the init
 * parameters, so subclasses should add every key they read.
 */
public abstract class BaseEvaluateRule extends BaseRule
    {

    /***************************************************************************/
    /***************************************************************************/
    /**
     * Defines the interface contract for a evaluate rule.  A evaluate rule has a 
     * <code>Boolean</code> return value and accept a <code>Game</code> as the
     * first argument, otherwise it can have any number of optional arguments.
     * @return A basic JSON summary of the rule object.
     */

    @Override
    public String describeMe()
        {
        return
            JSONUtilities.stringObject(
                JSONUtilities.stringKV("type", "evaluate rule"),
                JSONUtilities.stringKV("name", getClass().getCanonicalName()),
                JSONUtilities.stringKV("return", "boolean"),
                JSONUtilities.stringKV("initParams",
                    JSONUtilities.objectDetail(mglDefaults())
                ),
                JSONUtilities.stringKV("params",
                    JSONUtilities.stringObject(
                        JSONUtilities.stringKV("game", "Game")
                    )
                )
            );
        }
    }
