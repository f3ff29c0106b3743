/*
 * Prerenders a square counter image for each player colour and each stack height from 1 to 36,
 * stamping the height in black text on every height above 1. Each image is registered under
 * key(count, player), and a second version is registered under that key with an x suffix. PeakGame
 * looks these up by building the same key from a cell's height and owner.
 */
package game.kuhnekath.peak;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class SquareCounterSkin extends BasePieceSkin {

	/**
	 * Tallest stack given an image, matching the 37-entry height dimension of PeakGame's hash
	 * keys.
	 */
	private static final int MAX_COUNT = 36;
	/**
	 * Indexed by player number; slot 0 is unused.
	 */
	private static final Color[] COLOURS =
			new Color[]{null, Colours.IVORY.getColour(), Colours.CYAN.getColour()};

	@Override
	public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> displayFlags) {
		AgentColour[] coloursEnum = AgentColour.values();
		int maxAgents = (numPlayers > 0) ? numPlayers : coloursEnum.length - 1;
		// Squares take 90% of the width, e.g. 45 px for a width of 50.
		int w = width * 9 / 10;

		for (int co=1; co<=maxAgents; co++) {
			for (int ct=1; ct<=MAX_COUNT; ct++) {
				BufferedImage imgSquare = squareImage(w, COLOURS[co]);

				if (ct > 1) {
					Graphics2D g2d = imgSquare.createGraphics();
					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
					BufferedImage imgText = FontUtilities.createTextImage("" + ct, 0.9,  Color.BLACK, w, w);
					g2d.drawImage(imgText, 0, 0, null);
				}
				// Negative half-size offsets centre the image on the cell position.
				ImageSet imgSetA = new ImageSet(-imgSquare.getWidth()/2, -imgSquare.getHeight()/2, 16, imgSquare);
				imageSets.put(key(ct, co), imgSetA);

				// The x variant holds the result of ImageProcessing.shrimpify applied to the
				// square with 50.
				ImageSet imgSetB = new ImageSet(-imgSquare.getWidth()/2, -imgSquare.getHeight()/2, 16, ImageProcessing.shrimpify(imgSquare, 50));
				imageSets.put(key(ct, co) + "x", imgSetB);
			}
		}
		return width;
	}

	public static String key(int countValue, int co) {
		// Gives strings such as SquareCounterSkin#2@5 for player 2 at height 5.
		return SquareCounterSkin.class.getSimpleName() + "#" + co + "@" + countValue;
	}


	private static BufferedImage squareImage(int width, Color baseColour) {
		int sz_master = width;
		BufferedImage img_master = new BufferedImage(sz_master, sz_master, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d_master = img_master.createGraphics();

		g2d_master.setPaint(baseColour);
		// Inset one pixel on each side and drawn as a raised 3D rectangle on a transparent ARGB
		// image.
		g2d_master.fill3DRect(1, 1, width - 2, width - 2, true);

		return img_master;
	}

}
