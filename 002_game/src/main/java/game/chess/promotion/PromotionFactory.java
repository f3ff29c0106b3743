package game.chess.promotion;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

/**
 * Promotion factory provides access to the {@link PromotionRule} implementation
 * based on the data.
 */
public final class PromotionFactory
{
	/**
	 * Create the promotion rule named by the "rule" field of the data
	 */
	public static final PromotionRule promotionRule(final Object data, final Topology topology)
	{
		// A missing "rule" field becomes an empty string, which matches no case and falls through
		// to the exception.
		final String rule = JSONUtilities.findString(data, "rule","");
		// Figure out the rule
		switch (rule.toLowerCase())
		{
			case "zone":
				return new PromotionZone(data, topology);
			case "nopromotions":
				return new NoPromotions(data, topology);
			case "chushogi":
				return new ChuShogiPromotion(data, topology);
			case "cbpromotion":
				return new CaissaBritanniaPromotion(data, topology);
			case "largeshogicapturepromotions":
				return new LargeShogiCapturePromotions(data, topology);
			default:
				throw new UnsupportedOperationException("Definition does not contain a valid promotion rule: "+data);
		}
	}
}
