/*
 * Draws a stack as discs from the bottom up, coloured per level by the owner bit. A normal image
 * and a shrunk one are registered in the Drawer under a key built from height and mask. render
 * returns early when the key exists, so each distinct stack is drawn once.
 */
package game.bressette.mimic;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.piece.PieceSkin;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

public class PieceStack implements PieceSkin {
	private static final Color[] PIECE_COLS = { Colours.BLUE.getColour().darker(), Colours.RED.getColour().darker() };
	private static final Color[] TOP_COLS = { Colours.BLUE.getColour(), Colours.RED.getColour() };
	private static final Color[] EDGE_COLS = { Colours.BLACK.getColour(), Colours.BLACK.getColour() };

	@Override
	public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets,
			int numPlayers, EnumSet<DisplayFlag> flags) {
		// Images are built lazily by render, so nothing is prepared here.
		return width;
	}

	public static void render(final Drawer drawer, final int stackHeight, final long stack) {

		final String key = key(stackHeight, stack);
		if (drawer.containsKey(key)) {
			return;
		}
		final int w = drawer.cellSize() - 2;
		// Discs are a quarter of w high until stacks reach four, then w/(height+1): with cellSize
		// 50, w is 48, and a height-2 stack gets 12-pixel discs at y 36 and 24 with the cap at 12.
		final int h = w / Math.max(stackHeight + 1, 4);
		final BufferedImage piece = new BufferedImage(w, w + 2, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g2d = piece.createGraphics();

		int dh = stackHeight >= 1 ? w - h : w / 2 + stackHeight * h / 2;
		int colour = 0;

		long pieces = stack;
		for (int p = 0; p < stackHeight; ++p) {
			colour = (int) (pieces >> p & 1L);
			g2d.setColor(PIECE_COLS[colour]);
			g2d.fillOval(0, dh, w, h);
			g2d.setColor(EDGE_COLS[colour]);
			g2d.drawOval(0, dh, w, h);
			g2d.setColor(PIECE_COLS[colour]);
			// The rectangle spans the oval's upper half and above, forming the disc side that the
			// next oval sits on.
			g2d.fillRect(0, dh - h / 2, w, h);
			dh -= h;
		}

		// Draw the top
		g2d.setColor(TOP_COLS[colour]);
		g2d.fillOval(0, dh, w, h);
		g2d.setColor(EDGE_COLS[colour]);
		g2d.drawOval(0, dh, w, h);

		ImageSet ps = new ImageSet(-piece.getWidth() / 2, -piece.getHeight() + w / 2, 16, piece);
		ImageSet psX = new ImageSet(-piece.getWidth() / 2, -piece.getHeight() + w / 2, 16, ImageProcessing.shrimpify(piece, 50));
		drawer.add(key, ps);
		drawer.add(key + "x", psX);
	}

	public static final String key(final int stackHeight, final long stack) {
		// For example, height 3 with mask 0b101 ends in "#3/5"; the shrunk variant adds "x".
		return PieceStack.class.getCanonicalName() + '#' + stackHeight + '/'
				+ Long.toHexString(stack);
	}

	@Override
	public String[] displayKeys(Object state) {
		return null;
	}
}
