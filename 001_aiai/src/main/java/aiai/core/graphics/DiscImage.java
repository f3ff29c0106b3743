package aiai.core.graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * A flat playing disc in a square ARGB image whose side is the diameter: lit from the upper left,
 * with a darker rim, transparent outside the circle.
 */
public class DiscImage extends BufferedImage
{
	/**
	 * @param who the player, whose standard piece colour is used
	 */
	public DiscImage(int diameter, int who)
	{
		this(diameter, AgentColour.forIndex(who).pieceColour);
	}

	public DiscImage(int diameter, Color colour)
	{
		super(diameter, diameter, TYPE_INT_ARGB);
		Graphics2D g = createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		// A twentieth of the diameter, never under one pixel.
		float rim = Math.max(1f, diameter / 20f);
		float r = diameter / 2f;
		Color light = new Color(Math.min(255, colour.getRed() + 40), Math.min(255, colour.getGreen() + 40),
				Math.min(255, colour.getBlue() + 40), colour.getAlpha());
		g.setPaint(new RadialGradientPaint(r * 0.7f, r * 0.7f, r * 1.3f, new float[] { 0f, 1f },
				new Color[] { light, colour }));
		g.fillOval(0, 0, diameter - 1, diameter - 1);
		g.setColor(colour.darker());
		g.setStroke(new BasicStroke(rim));
		// The stroke is centred on the path, so insetting by half the rim keeps it inside the
		// image: diameter 100 gives rim 5 and an oval at 2,2 of size 94.
		g.drawOval((int) (rim / 2), (int) (rim / 2), (int) (diameter - 1 - rim), (int) (diameter - 1 - rim));
		g.dispose();
	}
}
