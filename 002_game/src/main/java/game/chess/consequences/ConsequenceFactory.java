/*
 * Maps the lower-cased "rule" string to a Consequence: "none" gives NoOp, and "atomic" or
 * "explosion" gives Explosion.
 */
package game.chess.consequences;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

/**
 * Creates the consequence named by the "rule" field of rules.consequenceRule.
 */
public final class ConsequenceFactory
{
	public static Consequence create(final Object json, final Topology topology)
	{
		final String rule = JSONUtilities.findString(json, "rule", "");
		switch (rule.toLowerCase())
		{
			case "none": return new NoOp();
			case "atomic":
			case "explosion": return new Explosion();
			// A missing rule defaults to "", which, like any other unknown name, throws here.
			default: throw new UnsupportedOperationException("Definition does not contain a valid consequence rule: " + json);
		}
	}
}
