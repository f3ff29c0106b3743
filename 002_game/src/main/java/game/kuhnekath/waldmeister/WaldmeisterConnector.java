/*
 * A piece skin that creates six line images, one per hex direction. Each is a black glowing line
 * of length width, drawn from the centre of a canvas three times the cell size. The images are
 * stored under key(direction) with a centring offset, and BottomFirstGameDrawer recognises them by
 * that key's class-name prefix.
 */
package game.kuhnekath.waldmeister;

import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class WaldmeisterConnector extends BasePieceSkin {

	@Override
	public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> displayFlags) {
		// Too small to draw, so it returns 1 and creates nothing.
		if (width <= 4 || height <= 4) return 1;
		
		for (int i = 0; i < 6; i++) {
			String key = key(i);
			// Finding any key already present stops the method, and the set is treated as built.
			if (imageSets.containsKey(key)) return width;
			BufferedImage img = new BufferedImage(3 * width, 3 * height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = img.createGraphics();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			
			// Starts at -120 degrees and steps 60 degrees; with screen y pointing down, direction
			// 0 points up-left, 2 points right and 5 points left.
			double angle = -2 * Math.PI / 3 + Math.PI * i / 3.0;
			double r = width;
			double cX = img.getWidth() / 2;
			double cY = img.getHeight() / 2;
			Line2D.Double line = new Line2D.Double(cX, cY, cX + r * Math.cos(angle), cY + r * Math.sin(angle));
			
			ImageProcessing.drawWithGlowingOutline(g2d, Color.BLACK, line, 1, width / 5, 2);
			imageSets.put(key, new ImageSet(-img.getWidth() / 2, -img.getHeight() / 2, 16, img));
		}

		return width;
	}

	public static String key(int direction) {
		return WaldmeisterConnector.class.getSimpleName() + "#" + direction;
	}
}
