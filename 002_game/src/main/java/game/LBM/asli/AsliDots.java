/*
 * Builds one dot image per player at a quarter of the given size and stores each in imageSets
 * under key(who), where AsliGame finds it to mark territory.
 */
package game.LBM.asli;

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

/**
 * Small dots marking which empty cells are territory of which colour.
 */
public class AsliDots extends BasePieceSkin {

	@Override
	public int createGraphics(Topology t, int w, int h,Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
		final int width = w / 4;
		final int height  = h / 4;
		for(int who = 1; who <= numPlayers; ++who) {
			BufferedImage
			img_master = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = img_master.createGraphics();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			Color
			  borderColour = Color.BLACK
			, innerColour = who == 1 ? Color.BLACK : Color.WHITE;
			g2d.setPaint(borderColour);
			g2d.fillOval(1, 1, width - 1, height - 1);
			g2d.setPaint(innerColour);
			// The black oval underneath stays visible as a rim around the inner fill, which is
			// black for player 1 and white for every other player.
			g2d.fillOval(2, 2, width - 3, height - 3);

			// The negative half-size offsets centre the image on its position.
			ImageSet man = new ImageSet(-width / 2, -height / 2, 16, img_master);
			imageSets.put(key(who), man);
		}
		// Returns the dot width, a quarter of w, e.g. 15 for w = 60.
		return width;
	}

	static public String key(int who) {
		return AsliDots.class.getSimpleName() + '#' + who;
	}
}
