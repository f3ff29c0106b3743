/*
 * Draws one bevelled disc per agent colour and registers each image under two keys, the colour's
 * index and its display name, so callers can look it up either way. It returns width as the cell
 * size.
 */
package game.pushfight;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class DiscSkin extends BasePieceSkin
{

	@Override
	public int createGraphics(final Topology t, final int width, final int height,
			final Map<String, ImageSet> imageSets, final int numPlayers,
			final EnumSet<DisplayFlag> flags)
	{
		if (width <= 1 || height <= 1)
			return 1;

		final AgentColour[] agents = AgentColour.values();
		// The loop includes maxAgents, so a positive numPlayers gives numPlayers + 1 images; for
		// example, 2 players draws indices 0, 1 and 2. Otherwise every colour is drawn. numPlayers
		// must be less than the number of colours.
		final int maxAgents = (numPlayers > 0) ? numPlayers : agents.length - 1;
		for (int who = 0; who <= maxAgents; ++who)
		{
			final ImageSet imgSetA;
			{
				final BufferedImage imgDisc = new BufferedImage(width,  height, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2d = imgDisc.createGraphics();
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

				// r insets the disc from the cell edge; with width 50, r = 5, so the outer ring is
				// 40 wide at (5,5) and the inner ring is 30 wide at (10,10).
				final int r = width / 10;
				g2d.setColor(agents[who].pieceColour);
				g2d.fillOval(r, r, width - 2*r, height - 2*r);
				g2d.setColor(agents[who].lowlightColour);
				g2d.drawOval(r, r, width - 2*r, height - 2*r);
				g2d.drawOval(2*r, 2*r, width - 4*r, height - 4*r);
				// The highlight rings are drawn one pixel right of and below the lowlight rings,
				// which gives the rings a bevelled look.
				g2d.setColor(agents[who].highlightColour);
				g2d.drawOval(r + 1, r + 1, width - 2*r, height - 2*r);
				g2d.drawOval(2*r + 1, 2*r + 1, width - 4*r, height - 4*r);

				imgSetA = new ImageSet(-width/2, -height/2, 16, imgDisc);
				imageSets.put(key(who), imgSetA);
				// The same ImageSet object is stored under both keys.
				imageSets.put(extkey(AgentColour.forIndex(who).displayName), imgSetA);
			}
		}
		return width;
	}

	public static String key(final int who)
	{
		return DiscSkin.class.getSimpleName() + "#" + who;
	}
	public static String extkey(final String displayName)
	{
		return DiscSkin.class.getSimpleName() + "#" + displayName;
	}
}
