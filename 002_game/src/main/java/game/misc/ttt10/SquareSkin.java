package game.misc.ttt10;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * Piece skin that paints each player's piece as an opaque square filled with that agent's piece
 * colour, inset from the tile.
 */
public class SquareSkin extends BasePieceSkin {

	@Override
	public int createGraphics(final Topology topology, final int tileSize, final int pieceDiameter,
			final Map<String, ImageSet> imageSets, final int numPlayers, final EnumSet<DisplayFlag> flags) {
		// Tiles or pieces of size one or less get no images and report a size of 1.
		if (tileSize > 1 && pieceDiameter > 1) {
			final AgentColour[] agents = AgentColour.values();

			// The maximum index to generate images for.
			final int maxAgents = (numPlayers > 0 ? numPlayers : agents.length - 1);

			// Inclusive bound, so index 0 is generated as well as each player index.
			for (int who = 0; who <= maxAgents; who++) {
				// Only generate if not pre-loaded.
				final String key = key(who);

				if (imageSets.containsKey(key)) {
					continue;
				}

				// Four pixels smaller than the tile, so a 40 pixel tile gives a 36 by 36 square.
				final BufferedImage img = new BufferedImage(tileSize - 4, tileSize - 4, BufferedImage.TYPE_INT_ARGB);
				final Graphics2D g2d = img.createGraphics();

				final Color col = agents[who].pieceColour;
				// Alpha is forced to 255 whatever the source colour carries.
				g2d.setColor(new Color(col.getRed(), col.getGreen(), col.getBlue(), 255));
				g2d.fillRect(0, 0, img.getWidth(), img.getHeight());

				// Use centre.
				final ImageSet imageSet = new ImageSet(-img.getWidth() / 2, -img.getHeight() / 2, 16, img);
				imageSets.put(key, imageSet);
			}

			return tileSize;
		} else {
			return 1;
		}
	}

	/*
	 * Public (accessible)
	 */

	/**
	 * Get the key for the image.
	 * 
	 * @param who Which piece.
	 * @return Image key.
	 */
	public static String key(final int who) {
		// Keys look like "SquareSkin#2"; extkey builds the same form from a string, so extkey("2")
		// equals key(2).
		return SquareSkin.class.getSimpleName() + "#" + who;
	}

	/**
	 * Get the key for the extended image.
	 * 
	 * @param who Which piece.
	 * @return Image key.
	 */
	public static String extkey(final String who) {
		return SquareSkin.class.getSimpleName() + "#" + who;
	}

}
