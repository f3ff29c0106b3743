/*
 * Hands out colours for indices 0 to quantity-1 in two palettes that share one hue per index: a
 * pale one with low saturation and full brightness, and a vivid, slightly darker one. In circular
 * mode the hues are spaced evenly around the colour wheel; otherwise each index steps the hue on
 * by Definitions.PHI. A random offset, drawn once per instance, shifts every hue. Each colour is
 * computed on first request and cached, so one instance returns the same Color object for an index
 * on every call.
 */
package aiai.analysis.arena;

import aiai.core.Definitions;

import java.awt.Color;
import java.util.concurrent.ThreadLocalRandom;

public class DistinctColourGenerator
{
    private final double offset;
    private final int quantity;
    private final Color[] spreadColourCache;
    private final Color[] exactColourCache;
    private final boolean isCircular;

	private static final float SPREAD_SATURATION = 0.3f;
	private static final float SPREAD_BRIGHTNESS = 1f;
	private static final float EXACT_SATURATION = 1f;
	private static final float EXACT_BRIGHTNESS = 0.8f;

    public DistinctColourGenerator(int quantity, boolean isCircular)
    {
        this.offset = ThreadLocalRandom.current().nextDouble();  // All functions below depend on this
        this.quantity = quantity;
        this.isCircular = isCircular;
        spreadColourCache = new Color[quantity];
        exactColourCache = new Color[quantity];
    }

    public Color getSpreadColour(int index)
    {
        if (spreadColourCache[index] == null)
        {
        	float hue = (float)(isCircular ? offset + (float)index/(float)quantity : offset + (index*Definitions.PHI));
            // Keeps only the fractional part, e.g. circular, quantity 4, offset 0.9, index 2: 0.9
            // + 0.5 = 1.4 becomes 0.4.
            hue = hue % 1;
            int rgb = Color.HSBtoRGB(hue, SPREAD_SATURATION, SPREAD_BRIGHTNESS);
            spreadColourCache[index] = new Color(rgb);
        }
        return spreadColourCache[index];
    }

    public Color getExactColour(int index)
    {
        if (exactColourCache[index] == null)
        {
            float hue = (float)(isCircular ? offset + (float)index/(float)quantity : offset + (index*Definitions.PHI));
            hue = hue % 1;
            int rgb = Color.HSBtoRGB(hue, EXACT_SATURATION, EXACT_BRIGHTNESS);
            exactColourCache[index] = new Color(rgb);
        }
        return exactColourCache[index];
    }
}
