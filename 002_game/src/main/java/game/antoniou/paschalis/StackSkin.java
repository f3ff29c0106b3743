/*
 * Draws piece stacks as images, one coloured disc per piece from bottom to top, using colour
 * tables indexed by piece code. Each image is cached in the Drawer under a key made from the
 * stack's height and bits. For each stack, render builds an active version with gold outlines and
 * an inactive version whose key ends in "x".
 */
package game.antoniou.paschalis;

import aiai.core.graphics.Colours;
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

public class StackSkin implements PieceSkin
{
	/**
	 * Indexed by piece code: 0 king, 1 invader, 2 defender.
	 */
	private static final Color[] PIECE_COLS = new Color[] { Colours.RED.getColour(), Colours.DARK_BROWN.getColour(), Colours.IVORY.getColour() };
	private static final Color[] EDGE_COLS = new Color[] { Colours.BLACK.getColour(), Colours.WHITE.getColour(), Colours.BLACK.getColour() };
	private static final Color[] TOP_COLS = new Color[] { Colours.RED.getColour().brighter(), Colours.DARK_BROWN.getColour().brighter(), Colours.IVORY.getColour().brighter() };

	public StackSkin()
	{
	}

	@Override
	public int createGraphics(final Topology t, final int width, final int height, final Map<String, ImageSet> imageSets, final int numPlayers, final EnumSet<DisplayFlag> flags)
	{
		return width;
	}

	public static void render(final Drawer drawer, final int stackHeight, final int stack)
	{
		render(true,drawer,stackHeight,stack);
		render(false,drawer,stackHeight,stack);
	}

	private static void render(final boolean isActive, final Drawer drawer, final int stackHeight, final int stack)
	{
		final String key = key(stackHeight,stack) + (isActive ? "" : "x");
		if (drawer.containsKey(key)) { return; }

		// Each disc is 70% of the cell wide, and each layer is a quarter of that or less. For
		// example, a cell size of 60 gives w = 42, and a height-3 stack gives h = 42 / 4 = 10.
		final int w = 7 * drawer.cellSize() / 10;
		final int h = w / Math.max(stackHeight + 1,4);

		final BufferedImage piece = new BufferedImage(w,w + 2,BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g2d = piece.createGraphics();

		int dh = w - h;
		int colour = 0;
		int pieces = stack;
		// Layers are drawn upward from the image bottom, each as an oval plus a half-layer
		// rectangle. The cap drawn after the loop takes the top piece's brighter colour.
		for (int p = 0; p < stackHeight; ++p)
		{
			colour = (pieces >> (2 * p)) & 0b11;

			g2d.setColor(PIECE_COLS[colour]);
			g2d.fillOval(0,dh,w,h);
			g2d.setColor(isActive ? Colours.GOLD.getColour() : EDGE_COLS[colour]);
			g2d.drawOval(0,dh,w,h);
			g2d.setColor(PIECE_COLS[colour]);
			g2d.fillRect(0,dh - h / 2,w,h);
			dh -= h;
		}

		g2d.setColor(TOP_COLS[colour]);
		g2d.fillOval(0,dh,w,h);
		g2d.setColor(isActive ? Colours.GOLD.getColour() : EDGE_COLS[colour]);
		g2d.drawOval(0,dh,w,h);

		// The anchor is centred horizontally and lifted so the bottom layer sits on the cell.
		final ImageSet pieceSet = new ImageSet(-piece.getWidth() / 2,-piece.getHeight() + h,16,piece);
		drawer.add(key,pieceSet);
	}

	/**
	 * Keys match for equal stacks, which lets drawables find the images render stored.
	 */
	public static final String key(final int stackHeight, final int stack)
	{
		return StackSkin.class.getCanonicalName() + "#" + format(stackHeight,stack);
	}

	private static String format(final int stackHeight, final int stack)
	{
		// Keeps the low 2×height bits as binary, top piece first. For example, height 2 with stack
		// 6 (a defender under an invader) gives "0110", and a lone king gives "00".
		final String padded = "00000000000000000000000000000000" + Integer.toBinaryString(stack);
		return padded.substring(padded.length() - stackHeight * 2);
	}

	@Override
	public String[] displayKeys(final Object state)
	{
		return null;
	}

}
