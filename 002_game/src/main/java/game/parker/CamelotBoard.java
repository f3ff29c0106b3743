/*
 * Draws a board as a checkerboard of two wood textures, compositing them into one image that is
 * then drawn at the board offset. drawBoard calls prepare before the generator reads the inherited
 * margin, spacing and rows fields.
 */
package game.parker;

import aiai.core.graphics.WoodTexture;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import world.board.skin.RectangleBoard;

/**
 * A rectangle board drawn as a checkerboard of two wood textures.
 */
public class CamelotBoard extends RectangleBoard {

	@Override
	public void drawBoard(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi)
	{
		prepare(t,width,height);
		BufferedImage imgWood = checkeredGenerator(t,width,height);
		g2d.drawImage(imgWood, offsetX,offsetY,null);
	}
	
	/**
	 * No grid lines are drawn; the textured cells alone mark the squares.
	 */
	@Override
	protected void drawGrid(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi) {
		//nothing to do here.
	}
	private final BufferedImage checkeredGenerator(Topology t, int width, int height)
	{
		//n.b. different wood colours, same gen parameters
		BufferedImage texture1 = new WoodTexture(width,height,new Color(215,200,80),new Color(225,220,85));
		BufferedImage texture2 = new WoodTexture(width,height,new Color(180,140,0),new Color(200,160,00));
		// Both textures match the combined image's size, so the same rectangle is used as source
		// and destination.
		BufferedImage combined = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
		
		Graphics2D g2d = (Graphics2D)combined.getGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		
		// Only live cells are painted; the rest of the ARGB image keeps its initial transparent
		// pixels.
		for(int cell : t.liveCells())
		{
			int[] coords = t.getCell(cell).gridPos;
			int row = coords[1];
			int col = coords[0];
			int x = marginX + col * spacing;
			int y = marginY + row * spacing;
			
			// With rows=8, col 0 and row 7 give 0+8-7-1=0, so that cell uses texture2 and its
			// neighbour at col 1 uses texture1.
			if ((col + rows - row - 1) % 2 == 0) {
				// If it's one set of tiles, use texture2
				g2d.drawImage(texture2, x, y, x+spacing, y+spacing, x, y, x+spacing, y+spacing, null);
			} else {
				// Otherwise, use texture1
				g2d.drawImage(texture1, x, y, x+spacing, y+spacing, x, y, x+spacing, y+spacing, null);
			}
		}
		return combined;
	}
}
