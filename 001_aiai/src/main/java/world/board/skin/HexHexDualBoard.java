/*
 * Draws the same hex layout as round tiles joined by glowing straight lines on a transparent
 * image, with empty grid and label methods. drawBoard reuses the inherited prepare and
 * createPositions for layout and takes its colours from the boardHi and boardLo fields, which init
 * fills from this class's mglDefaults unless the JSON sets them.
 */
package world.board.skin;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;

/**
 * Renders HexHex as round tiles joined by glowing lines, with no frame, grid or labels,
 * drawn on a transparent background.
 */
public class HexHexDualBoard extends HexHexBoard
{
	/**
	 * @return Default values.
	 */
	public Map<String, Object> mglDefaults()
	{
		Map<String, Object> defaults = super.mglDefaults();
		// Because the base init calls mglDefaults on the runtime class, these entries make silver
		// and black this skin's default board colours.
		defaults.put("skinBackgroundHi", Colours.WHITE.getColour().getRGB());
		defaults.put("skinBackgroundLo", Colours.IVORY.getColour().getRGB());
		defaults.put("boardBackgroundHi", Colours.SILVER.getColour().getRGB());
		defaults.put("boardBackgroundLo", Colours.BLACK.getColour().getRGB());
		return defaults;
	}
	
	public void drawGrid(Graphics2D g, Topology topology, int width, int height, Color boardColour, Color gridColour) {}
	public void drawLabels(Graphics2D g, Topology topology, int width, int height, Color labelColour, Color skinLabelColour) {}
	
	public void drawBoard(Graphics2D g2dBoard, Topology t, int width, int height, Color loColour, Color hiColour)
	{
		prepare(width, height);
		final List<XYZ> pos = createPositions(t, width, height);
		
		// Create an image on which to draw the board
		BufferedImage boardImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = (Graphics2D)boardImage.getGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		// Tile radius is a quarter of the column step; with dX = 58 it is 14, a 28-pixel disc.
		final int r1 = dX*25/100;
		
		// Lines
		for(int d = 0; d < 3; ++d)
		{
			// Entry d + 3 of radials is paired with entry d; a cell with nothing at d + 3 but
			// something at d starts a run, and one line goes from it to the last cell listed at d,
			// so each run is drawn once per direction.
			for(int cell: t.liveCells())
			{
				int [] tos = t.radials()[cell][d];
				int [] fros = t.radials()[cell][d+3];
				if((fros.length == 0) && (tos.length > 0))
				{
					// pos is indexed by cell number, while createPositions orders it as row*cols +
					// col.
					XYZ s = pos.get(cell);
					XYZ e = pos.get(tos[tos.length-1]);
					Shape line = new Line2D.Float(s.x, s.y, e.x, e.y);
					ImageProcessing.drawWithGlowingOutline(g2d, boardHi, line, 1, 7, 2);
				}
			}			
		}
		
		// Tiles
		for(int cell: t.liveCells())
		{
			// Tiles are drawn after the lines, so each disc covers the line ends at its centre.
			XYZ p = pos.get(cell);
			
			g2d.setColor(boardHi);
			g2d.fillOval(p.x - r1, p.y - r1, 2*r1, 2*r1);
			g2d.setColor(boardLo);
			g2d.drawOval(p.x - r1, p.y - r1, 2*r1, 2*r1);
		}
		
		g2dBoard.drawImage(boardImage, 0, 0, null);
	}
}
