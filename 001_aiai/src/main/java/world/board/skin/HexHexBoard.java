/*
 * Draws a hexagonal board of hexagonal cells into an AWT graphics context: a wood-textured
 * hexagon, an embossed cell grid, letter and number labels around the edge, and a pixel centre for
 * each grid slot. prepare derives the cell steps dX and dY, the pixel origin of slot (0,0) and the
 * six frame corners from the drawing size and the inherited rows, cols and cellsPerSide. pixel
 * maps a row and column onto that layout. Every drawing method and createPositions calls prepare
 * first, so these shared fields always match the width and height of the current call.
 */
package world.board.skin;

import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.WoodTexture;
import aiai.core.graphics.XYZ;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import world.board.skin.components.Labels;

/**
 * Renders HexHex topology.
 */
public class HexHexBoard extends BaseBoardSkin
{
	public void init(Object resolver, Object json)
	{
		super.init(resolver, json);
		// mglDefaults is called on the runtime class, so a subclass's overridden defaults fill any
		// colour the JSON leaves out.
		Map<String, Object> defaults = mglDefaults();
		
		// Unpack json
		int temp = JSONUtilities.findInt(json, "boardBackgroundHi", defaults);
		// The JSON value is a packed RGB int, the same form mglDefaults stores with getRGB.
		boardHi = new Color(temp);
		temp = JSONUtilities.findInt(json, "boardBackgroundLo", defaults);
		boardLo = new Color(temp);
	}
	
	/**
	 * @return Default values.
	 */
	public Map<String, Object> mglDefaults()
	{
		// Adds this skin's two board colours to the base defaults as packed RGB ints, so init can
		// read them back with findInt.
		Map<String, Object> defaults = super.mglDefaults();

		Color lo = new Color(215, 200, 80);
		Color hi = new Color(225, 220, 85);

		defaults.put("boardBackgroundHi", hi.getRGB());
		defaults.put("boardBackgroundLo", lo.getRGB());
		
		return defaults;
	}
	
	/**
	 * Each row is shifted right by half a column step and rows run upward from origin, giving the
	 * skewed axes of a hex grid; with dX = 58, dY = 50, origin (100, 400), row 2 and col 1 give x
	 * = 100 + 58 + 58 = 216 and y = 400 - 100 = 300. Rows or columns of -1 or beyond the grid are
	 * accepted and place frame corners and labels.
	 */
	protected static final Point pixel(int dX, int dY, Point origin, int row, int col)
	{
		int x = origin.x + col*dX + row*dX/2;
		int y = origin.y - row*dY;
		return new Point(x, y);
	}
	
	/**
	 * Board colour (light).
	 */
	protected Color boardHi = new Color(225, 220, 85);
	/**
	 * Board colour (dark).
	 */
	protected Color boardLo = new Color(215, 200, 80);
	/**
	 * Board dimensions.
	 */
	protected int spacing, dX, dY;
	/**
	 * Pixel centre of row 0, column 0; set by prepare.
	 */
	protected Point origin;
	/**
	 * Six frame corners in clockwise screen order from the top left; set by prepare and read by
	 * drawBoard and drawGrid.
	 */
	protected Point[] frame;
	
	protected void prepare(int width, int height)
	{
		// Find 'sz'
		final int maxFit = Math.min(width, height);
		// A margin of one twelfth of the smaller side is kept on each side; for a 600 by 600 area,
		// sz = 600 - 2*50 = 500.
		final int marginOuter = maxFit/12;
		// spacing below is halved and doubled to an even value and then given 1, so it is always
		// odd.
		int sz = maxFit - 2*marginOuter;
		// 'spacing' is distance between lines
		spacing = (int)(sz/(this.cols + 0.5))/2*2 + 1;

		Point mid = new Point(width/2, height/2);
		
		// Find cell coordinates
		final int u = ((int)((0.75*sz)/(rows + 2))/2)*2;
		// u is three quarters of sz over rows + 2, forced even; dX is u times the square root of 3
		// and dY is 1.5u, each rounded down to even so that dX/2 and row*dX/2 in pixel stay whole.
		// Example: sz = 500 and rows = 9 give u = 34, dX = 58 and dY = 50.
		dX = ((int)(u*Math.sqrt(3))/2)*2;
		dY = ((u*3/2)/2)*2;
		
		// Find coordinates of centre of cell (0,0)
		final int frameSize = 3*(this.cellsPerSide*2 - 2)*dX/2;
		// oX sits half of frameSize left of the middle; oY puts row cellsPerSide - 1 on the
		// vertical centre, since each row rises by dY.
		int oX = mid.x - frameSize/2;
		int oY = mid.y + (this.cellsPerSide - 1)*dY;
		origin = new Point(oX, oY);
		
		// Find the six corners of the frame
		frame = new Point[6];
		// Each corner is the centre of a slot one step outside the grid (row -1, column -1, row
		// rows or column 2*cellsPerSide - 1), so the frame passes through the ring of slots around
		// the board.
		frame[0] = pixel(dX, dY, origin, rows, -1);
		frame[1] = pixel(dX, dY, origin, rows, this.cellsPerSide - 1);
		frame[2] = pixel(dX, dY, origin, this.cellsPerSide - 1, 2*this.cellsPerSide - 1);
		frame[3] = pixel(dX, dY, origin, -1, 2*this.cellsPerSide - 1);
		frame[4] = pixel(dX, dY, origin, -1, this.cellsPerSide - 1);
		frame[5] =pixel(dX, dY, origin, this.cellsPerSide - 1, -1);
	}
		
	/**
	 * Size of a 'cell' <em>on the board</em> where a cell is defined by the board's topology.
	 * @param topology The {@link Topology} to be rendered.
	 * @param width
	 * @param height
	 * @return Size of one board 'cell' in pixel units.
	 */
	public int cellSize(Topology topology, int width, int height)
	{
		// Find 'sz'
		final int maxFit = Math.min(width, height);
		final int marginOuter = maxFit/12;
		// Works from width and height alone rather than from prepare's fields: u is prepare's
		// ratio left unrounded, and the result is 1.65u rounded, then rounded down to even.
		// Example: 600 by 600 with rows = 9 gives u ≈ 34.09, 1.65u ≈ 56.25, result 56.
		double u = 0.75*(maxFit - 2*marginOuter)/(rows + 2);
		int sz2 = (int)Math.round(1.65*u);
		
		return (sz2/2)*2;
	}
	
	public void drawBoard(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
	{
		// Fills frame, which the outline path below is built from.
		prepare(width, height);

		// Create a wood-textured background on an off screen image (to clip when drawing residual)
		BufferedImage imgWood = new WoodTexture(width, height, lo, hi);
		Graphics2D g2d = (Graphics2D)imgWood.getGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		// Draw outline shape
		Color clrOff = new Color(0, 0, 0, 0.0f);
		// Only the alpha of these colours matters: the clip image feeds a DST_IN composite.
		Color clrOn = new Color(1, 1, 1, 1.0f);
		
		GeneralPath path = new GeneralPath();
		{
			// Traces the six frame corners into a closed hexagon.
			for(int f = 0; f < 6; ++f)
			{
				if(f == 0)
					path.moveTo(frame[0].x, frame[0].y);
				else
					path.lineTo(frame[f].x, frame[f].y);
			}
			path.closePath();
		}
		
		// Create a 'clip' image using path as bounding path
		BufferedImage imgClip = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2dClip = (Graphics2D)imgClip.getGraphics();
		g2dClip.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2dClip.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        g2dClip.setPaint(clrOff);
        // The clip image is cleared to transparent, then the hexagon is filled opaque.
        g2dClip.fillRect(0, 0, width, width);

        g2dClip.setPaint(clrOn);
        g2dClip.fill(path);

        // Modify the residual image so that only the contents of the clip shape are rendered
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_IN, 1.0f));
        // Under DST_IN the wood keeps its colour but takes the clip's alpha, so wood outside the
        // hexagon turns transparent before the image is drawn onto the board.
        g2d.drawImage(imgClip, 0, 0, null);

		// Render the result
		g2dBoard.drawImage(imgWood, 0, 0, null);
	}

	public void drawGrid(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
	{
		prepare(width, height);
		// Half-width and circumradius of a pointy-topped hexagon: cX = dX/2, and cY = 2dY/3, which
		// is about u since dY is 1.5u.
		final int cX = dX/2;
		final int cY = (dY*2)/3;
		
		// Stroke
		Stroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		g2dBoard.setStroke(stroke);
		
		// Draw frame
		g2dBoard.setPaint(hi);
		// The three upper-left frame edges get hi and the three lower-right edges get lo, giving a
		// bevel.
		g2dBoard.drawLine(frame[4].x, frame[4].y, frame[5].x, frame[5].y);
		g2dBoard.drawLine(frame[5].x, frame[5].y, frame[0].x, frame[0].y);
		g2dBoard.drawLine(frame[0].x, frame[0].y, frame[1].x, frame[1].y);
		g2dBoard.setPaint(lo);
		g2dBoard.drawLine(frame[1].x, frame[1].y, frame[2].x, frame[2].y);
		g2dBoard.drawLine(frame[2].x, frame[2].y, frame[3].x, frame[3].y);
		g2dBoard.drawLine(frame[3].x, frame[3].y, frame[4].x, frame[4].y);
		
		// Vertex offsets from a cell centre, starting at the top and going clockwise on screen.
		Point [] cell = new Point[6];
		cell[0] = new Point(0, -cY);
		cell[1] = new Point(cX, -cY/2);
		cell[2] = new Point(cX, cY/2);
		cell[3] = new Point(0, cY);
		cell[4] = new Point(-cX, cY/2);
		cell[5] = new Point(-cX, -cY/2);
		
		// Draw grid
		// First a shadow
		{
			g2dBoard.setPaint(hi);
			// Shadow pass in hi at (+1, -1); the lo pass later draws at (0, -2), leaving the hi
			// copy one pixel right of and below each lo line.
			for(int row = 0; row < rows; ++row)
			{
				for(int col = 0; col < cols; ++col)
				{
					if(t.onBoard(col, row))
					{
						Point pixel = pixel(dX, dY, origin, row, col);		
						int pX = pixel.x + 1;
						int pY = pixel.y - 1;
						// Each on-board cell draws its four upper edges; its two lower edges
						// belong to the cells below.
						g2dBoard.drawLine(pX + cell[4].x, pY + cell[4].y, pX + cell[5].x, pY + cell[5].y);
						g2dBoard.drawLine(pX + cell[5].x, pY + cell[5].y, pX + cell[0].x, pY + cell[0].y);
						g2dBoard.drawLine(pX + cell[0].x, pY + cell[0].y, pX + cell[1].x, pY + cell[1].y);
						g2dBoard.drawLine(pX + cell[1].x, pY + cell[1].y, pX + cell[2].x, pY + cell[2].y);
						
						// Slot (col + 1, row - 1) lies below right and shares edge 2-3, and (col,
						// row - 1) lies below left and shares edge 3-4; an edge is drawn here only
						// when that neighbour is off-board, otherwise the neighbour draws it as
						// one of its upper edges, so no edge is drawn twice.
						if(!t.onBoard(col + 1, row - 1))
							g2dBoard.drawLine(pX + cell[2].x, pY + cell[2].y, pX + cell[3].x, pY + cell[3].y);
						if(!t.onBoard(col, row - 1))
							g2dBoard.drawLine(pX + cell[3].x, pY + cell[3].y, pX + cell[4].x, pY + cell[4].y);
					}
				}
			}
		}

		// Overlay with lo
		{
			// The same edges again in lo, two pixels up.
			g2dBoard.setPaint(lo);
			for(int row = 0; row < rows; ++row)
			{
				for(int col = 0; col < cols; ++col)
				{
					if(t.onBoard(col, row))
					{
						Point pixel = pixel(dX, dY, origin, row, col);		
						int pX = pixel.x;
						int pY = pixel.y - 2;
						g2dBoard.drawLine(pX + cell[4].x, pY + cell[4].y, pX + cell[5].x, pY + cell[5].y);
						g2dBoard.drawLine(pX + cell[5].x, pY + cell[5].y, pX + cell[0].x, pY + cell[0].y);
						g2dBoard.drawLine(pX + cell[0].x, pY + cell[0].y, pX + cell[1].x, pY + cell[1].y);
						g2dBoard.drawLine(pX + cell[1].x, pY + cell[1].y, pX + cell[2].x, pY + cell[2].y);
						
						if(!t.onBoard(col + 1, row - 1))
							g2dBoard.drawLine(pX + cell[2].x, pY + cell[2].y, pX + cell[3].x, pY + cell[3].y);
						if(!t.onBoard(col, row - 1))
							g2dBoard.drawLine(pX + cell[3].x, pY + cell[3].y, pX + cell[4].x, pY + cell[4].y);
					}
				}
			}
		}
	}
	
	public void drawLabels(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
	{
		prepare(width, height);

		// Slots outside the grid anchor the labels: tl is above the top-left, bl is below column
		// 0, br is beyond the last column of row -1.
		Point tl = pixel(dX, dY, origin, rows, -1);
		Point br = pixel(dX, dY, origin, -1, cols);
		Point bl = pixel(dX, dY, origin, -1, 0);
		final int cX = dX/2;
		final int cY = (dY*2)/3;
		Font font;
		
		// Build the collection of labels
		String [] labelsX = new String[cols];
		for(int x = 0; x < cols; ++ x)
			labelsX [x] = Character.toString((char)('a' + x));
		font = FontUtilities.findBestFontForLabelList(g2dBoard, "Ariel", Font.PLAIN, 2*cX, 2*cY, labelsX);
		// Each label set is drawn in hi and then in lo one pixel left and up, matching the
		// embossed grid; the step 2*cX equals dX, one column step in pixel.
		Labels.createLabels(g2dBoard, hi, font, 2*cX, 2*cY, bl.x - cX/2, bl.y + cY/2, 2*cX, 0.0, 4, cellsPerSide - 1, labelsX.length, labelsX);
		Labels.createLabels(g2dBoard, lo, font, 2*cX, 2*cY, bl.x - cX/2 - 1, bl.y + cY/2 - 1, 2*cX, 0.0, 4, cellsPerSide - 1, labelsX.length, labelsX);
		Labels.createLabels(g2dBoard, hi, font, 2*cX, 2*cY, tl.x + cX/2, tl.y + cY/2, 2*cX, 0.0, 8, 0, cellsPerSide, labelsX);
		Labels.createLabels(g2dBoard, lo, font, 2*cX, 2*cY, tl.x + cX/2 - 1, tl.y + cY/2 - 1, 2*cX, 0.0, 8, 0, cellsPerSide, labelsX);
		
		String [] labelsY = new String[rows];
		// Rows are numbered from 1, so row 0 is labelled 1.
		for(int y = 0; y < rows; ++y)
			labelsY[y] = Integer.toString(y + 1);
		font = FontUtilities.findBestFontForLabelList(g2dBoard, "Ariel", Font.PLAIN,  2*cX, 2*cY, labelsY);
		// The step (cX, -dY) is exactly the pixel move from one row to the next, so the row
		// numbers follow the skewed left and right edges.
		Labels.createLabels(g2dBoard, hi, font, 2*cX, 2*cY, bl.x - 2*cX - 2, bl.y - cY, cX, -dY, 2, cellsPerSide - 1, labelsY.length, labelsY);
		Labels.createLabels(g2dBoard, lo, font, 2*cX, 2*cY, bl.x - 2*cX - 2 - 1, bl.y - cY - 1, cX, -dY, 2, cellsPerSide - 1, labelsY.length, labelsY);
		Labels.createLabels(g2dBoard, hi, font, 2*cX, 2*cY, br.x + 3, br.y - cY, cX, -dY, 1, 0, cellsPerSide, labelsY);
		Labels.createLabels(g2dBoard, lo, font, 2*cX, 2*cY, br.x + 3 - 1, br.y - cY - 1, cX, -dY, 1, 0, cellsPerSide, labelsY);
	}
	
	public List<XYZ> createPositions(Topology t, int width, int height)
	{
		prepare(width, height);
		// One entry per slot in row-major order, off-board slots included, so slot (row, col) is
		// at index row*cols + col.
		List<XYZ> positions = new ArrayList<XYZ>();

		for(int row = 0; row < this.rows; ++row)
		{
			for(int col = 0; col < this.cols; ++col)
			{
				Point pixel = pixel(dX, dY, origin, row, col);
				positions.add(new XYZ(pixel.x, pixel.y));
			}
		}
		
		return positions;
	}
}
