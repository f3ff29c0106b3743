/*
 * Builds one disc image per player, red for player 1 and blue for player 2, and stores it in
 * imageSets under key(who), the name ChurnGame uses when listing stones to draw. Returns the given
 * width.
 */
package game.steere_mark.churn;

import aiai.core.graphics.Colours;
import aiai.core.graphics.DiscImage;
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

public class DiscSkin extends BasePieceSkin  {
	
	/**
	 * Index 0 is unused because players are numbered from 1.
	 */
	private static final Color[] COLOURS = {
			null,
			Colours.RED.getColour(),
			Colours.BLUE.getColour(),
	};
	
	@Override
	public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {

		for (int who = 1; who <= numPlayers; ++who) {
			BufferedImage bi = new DiscImage(width, COLOURS[who]);
			BufferedImage imgSquare = ImageProcessing.deepCopy(bi);
			Graphics2D g2d = ((Graphics2D) imgSquare.getGraphics());
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			ImageSet imgSetA = new ImageSet(-width/2, -height/2, 16, imgSquare);
			imageSets.put(key(who), imgSetA);
		}

		return width;
	}
	
	/**
	 * For example key(2) gives "DiscSkin#2".
	 */
	public static String key(int colour) {
		return DiscSkin.class.getSimpleName() + "#" + colour;
	}

}
