/*
 * Paints the board as three layers: a solid black table image, a sand-coloured rectangle covering
 * the playing area, and a rectangular grid inset by the margins. The board and grid methods each
 * call prepare with the current topology and size before reading the inherited offset, size,
 * margin and spacing fields.
 */
package game.paintbucket;

import aiai.core.graphics.Colours;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import world.board.skin.RectangleBoard;
import world.board.skin.components.Grids;

public class PaintbucketBoard extends RectangleBoard
	{
	//	------------------------------------------------------------------------------		
	//	Members
		private static final Color BASE_COLOUR = Colours.BLACK.getColour();
		private static final Color BOARD_COLOUR = Colours.SAND_DUNE.getColour();
		
	//	------------------------------------------------------------------------------		
	//	Accessors
		@Override
		protected void drawBoard(final Graphics2D g2d, final Topology t, final int width, final int height, final Color lo, final Color hi) 
			{
			// The fields used below must match this topology and drawing size, so prepare runs
			// first on every call.
			prepare(t, width, height);
			g2d.setColor(BOARD_COLOUR);
			// Fills the whole board area at the inherited offset and size, including margins,
			// before the grid is drawn over it.
			g2d.fillRect(offsetX, offsetY, sW, sH);
			}

		@Override
		protected void drawGrid(final Graphics2D g2d, final Topology t, final int width, final int height, final Color lo, final Color hi)
			{
			prepare(t, width, height);
			// Grid lines start at offset plus margin and use the same spacing in both directions,
			// so cells stay square.
			Grids.rectangleGrid(g2d, width, height, offsetX + marginX, offsetY + marginY, cols, rows, spacing, spacing, null, lo, hi, false);			
			}

		@Override
		protected BufferedImage drawTable(final Topology t, final int width, final int height, final Color lo, final Color hi)
			{
			// The table is a full-size opaque black image. Its graphics context is released before
			// the image is returned.
			final BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			final Graphics2D g2d = bi.createGraphics();
			g2d.setColor(BASE_COLOUR);
			g2d.fillRect(0, 0, width, height);			
			g2d.dispose();
			return bi;
			}
	}
