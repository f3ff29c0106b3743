/*
 * Describes next-agent rules as a JSON object naming the concrete class, an agent result and the
 * two expected arguments: the game, followed by the current player as an Integer.
 */
package lorderix.ops.game.rule.nextAgent;

import aiai.core.utility.json.JSONUtilities;

import lorderix.ops.game.rule.BaseRule;

/**
 * Rules determining the agent following the current one
 */
public abstract class BaseNextAgentRule extends BaseRule
{
	@Override
	public String describeMe()
	{
		return JSONUtilities.stringObject(
				JSONUtilities.stringKV("type","nextAgent rule"),
				JSONUtilities.stringKV("name",this.getClass().getCanonicalName()),
				JSONUtilities.stringKV("return","agent"),
				JSONUtilities.stringKV("params",JSONUtilities.stringObject(
						JSONUtilities.stringKV("game","Game"),
						JSONUtilities.stringKV("player","Integer"))));
	}
}
