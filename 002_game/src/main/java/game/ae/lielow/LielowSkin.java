/*
 * Builds the piece images for the stacking game, one for each player, stack height and crown
 * state, and stores them under the same keys that LielowGame.drawables looks up. Player 1 gets an
 * ivory disc and every other player a dark brown one. Any stack that is taller than one, or
 * crowned, also carries its height as raised text: amber or gold when crowned, silver otherwise.
 */
package game.ae.lielow;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class LielowSkin extends BasePieceSkin
{
	//-------------------------------------------------------------------------

	@Override
	public int createGraphics(final Topology t, final int width, final int height, final Map<String, ImageSet> imageSets, final int numPlayers, final EnumSet<DisplayFlag> flags)
	{
		final AgentColour[] agents = AgentColour.values();
		// With no player count given, images are made for every colour but one.
		final int maxAgents = numPlayers > 0 ? numPlayers : agents.length - 1;

		for (final boolean isKing : new boolean[] { false, true })
		{
			// Heights run from 1 to the board width in cells, so a stack has an image only while
			// its height stays within that range.
			for (int count = 1; count <= t.dimensions()[0]; ++count)
			{
				for (int who = 1; who <= maxAgents; ++who)
				{
					// Each image is a new transparent canvas the size of one cell, with
					// anti-aliasing so the disc and digits have smooth edges.
					final BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
					final Graphics2D g2d = img.createGraphics();
					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

					if (who == 1)
					{
						// Player 1: ivory.
						g2d.setColor(Colours.IVORY.getColour());
						// The disc is inset by 2 pixels so its black outline stays inside the
						// canvas.
						g2d.fillOval(2, 2, width - 4, height - 4);
						g2d.setColor(Colours.BLACK.getColour());
						g2d.drawOval(2, 2, width - 4, height - 4);

						// A plain single piece shows no number, while a crowned single piece shows
						// 1.
						if (isKing || count > 1)
						{
							// The number is drawn three times at 80% of the cell size: white one
							// pixel up and left, black one pixel down and right, then the coloured
							// copy centred, which gives a raised look.
							BufferedImage highlight = FontUtilities.createTextImage("" + count, 1.0, Colours.WHITE.getColour(), (width * 8) / 10, (height * 8) / 10);
							g2d.drawImage(highlight, (width - highlight.getWidth()) / 2 - 1, (height - highlight.getHeight()) / 2 - 1, null);
							BufferedImage shadow = FontUtilities.createTextImage("" + count, 1.0, Colours.BLACK.getColour(), (width * 8) / 10, (height * 8) / 10);
							g2d.drawImage(shadow, (width - shadow.getWidth()) / 2 + 1, (height - shadow.getHeight()) / 2 + 1, null);
							BufferedImage text = FontUtilities.createTextImage("" + count, 1.0, (isKing ? Colours.AMBER.getColour() : Colours.SILVER.getColour()), (width * 8) / 10, (height * 8) / 10);
							g2d.drawImage(text, (width - text.getWidth()) / 2, (height - text.getHeight()) / 2, null);
						}
					}
					else
					{
						// Other players: dark brown.
						g2d.setColor(Colours.DARK_BROWN.getColour());
						g2d.fillOval(2, 2, width - 4, height - 4);
						g2d.setColor(Colours.BLACK.getColour());
						g2d.drawOval(2, 2, width - 4, height - 4);

						if (isKing || count > 1)
						{
							BufferedImage highlight = FontUtilities.createTextImage("" + count, 1.0, Colours.WHITE.getColour(), (width * 8) / 10, (height * 8) / 10);
							g2d.drawImage(highlight, (width - highlight.getWidth()) / 2 - 1, (height - highlight.getHeight()) / 2 - 1, null);
							BufferedImage shadow = FontUtilities.createTextImage("" + count, 1.0, Colours.BLACK.getColour(), (width * 8) / 10, (height * 8) / 10);
							g2d.drawImage(shadow, (width - shadow.getWidth()) / 2 + 1, (height - shadow.getHeight()) / 2 + 1, null);
							BufferedImage text = FontUtilities.createTextImage("" + count, 1.0, (isKing ? Colours.GOLD.getColour() : Colours.SILVER.getColour()), (width * 8) / 10, (height * 8) / 10);
							g2d.drawImage(text, (width - text.getWidth()) / 2, (height - text.getHeight()) / 2, null);
						}
					}
					ImageSet imageSet = new ImageSet(-width / 2, -height / 2, 16, img);
					// Every combination of crown flag, height and player gets its own entry, so
					// the map holds 2 × width × players images.
					imageSets.put(key(who, count, isKing), imageSet);
				}
			}
		}
		return width;
	}

	//-------------------------------------------------------------------------

	public static String key(final int who, final int height, final boolean isKing)
	{
		// Builds the lookup key that LielowGame.drawables shares. key(2, 3, true) gives
		// "LielowSkin#2/3/k" and key(1, 1, false) gives "LielowSkin#1/1", so both sides must
		// change together.
		return LielowSkin.class.getSimpleName() + "#" + who + "/" + height + (isKing ? "/k" : "");
	}

	//-------------------------------------------------------------------------
}
