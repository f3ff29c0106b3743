/*
 * Draws a board of hexagonal cells clipped to a triangle, on a grid where each higher row shifts
 * half a cell right. prepare sets the cell steps, the origin and three corner points from the
 * drawing size; each drawing and position method calls it first. pixel maps a slot to its centre.
 * drawBoard masks wood to the triangle and outlines it, and drawGrid outlines on-board cells.
 * drawLabels labels the bottom and left edges, and createPositions lists the centres.
 */
package world.board.skin;

import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.WoodTexture;
import aiai.core.graphics.XYZ;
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

import world.board.skin.components.Labels;

public class YBoard extends BaseBoardSkin {

	private int spacing;
	private int dX, dY;
	private Point origin;
	private int sz;
	private Point[] frame;

	/**
	 * Each higher row moves half a column step right and dY up the screen. With origin (100, 500),
	 * dX=58 and dY=50, row 2 and column 1 map to (216, 400).
	 */
	private static final Point pixel(int dX, int dY, Point origin, int row, int col) {
		int x = origin.x + col*dX + row*dX/2;
		int y = origin.y - row*dY;
		return new Point(x, y);
	}

	/**
	 * /2*2 rounds steps down to even numbers, which keeps dX/2 exact. For a 600x600 area with 9
	 * rows: marginOuter=75, u=(int)(337.5/11)=30, dX=50 and dY=44.
	 */
	protected void prepare(Topology t, int width, int height) {
		spacing = cellSize(t, width, height);
		Point mid = new Point();
		int maxFit = Math.min(width, height);
		int marginOuter = maxFit / 8;
		sz = maxFit - 2 * marginOuter;
		spacing = (int) ((double) sz / (cols + 0.5)) / 2 * 2 + 1;
		sz = spacing * cols + spacing / 2;
		mid.setLocation(width / 2, height / 2);
		int u = (int) ((0.75 * (maxFit - 2 * marginOuter)) / (rows + 2)) / 2 * 2;
		dX = (int) (u * Math.sqrt(3)) / 2 * 2;
		dY = 3 * u / 2 / 2 * 2;
		// cellsPerSide/2 divides first. With cellsPerSide=9, the origin sits 4*dX left of and 4*dY
		// below the centre.
		int oX = mid.x - cellsPerSide / 2 * dX;
		int oY = mid.y + cellsPerSide / 2 * dY;
		origin = new Point(oX, oY);

		// Reference corners.
		frame = new Point[3];
		// The corners are slots one step outside the grid; with 9 rows and 9 columns they are (10,
		// -1), (-1, 10) and (-1, -1). The last two share row -1, so frame[1]-frame[2] is the
		// bottom edge.
		frame[0] = pixel(dX, dY, origin, rows + 1, -1);
		frame[1] = pixel(dX, dY, origin, -1, cols + 1);
		frame[2] = pixel(dX, dY, origin, -1, -1);
	}

	/**
	 * This uses the topology's second dimension as the row count and the same u as prepare, times
	 * 1.65. For a 600x600 area with 9 rows, u=30 and size=(int)49.5=49.
	 */
	@Override
	public int cellSize(Topology topology, int width, int height) {
		int rowCount = topology.dimensions()[1];
		int maxFit = Math.min(width, height);
		int marginOuter = maxFit / 8;
		int u = (int) ((0.75 * (maxFit - 2 * marginOuter)) / (rowCount + 2)) / 2 * 2;
		int size = (int)(1.65*u);
		return size;
	}

	@Override
	public void drawBoard(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi) {
		prepare(t, width, height);

		// Wood background
		BufferedImage imgWood = new WoodTexture(width, height, lo, hi);
		Graphics2D g2d = (Graphics2D) imgWood.getGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		Color clrOff = new Color(0f,0f,0f,0f);
		Color clrOn  = new Color(1f,1f,1f,1f);

		// FILL FULL TRIANGLE
		GeneralPath path = new GeneralPath();
		for( int f=0; f<3; f++ ) {
			if( f==0 ) path.moveTo(frame[0].x, frame[0].y);
			else path.lineTo(frame[f].x, frame[f].y);
		}
		path.closePath();

		// Create clipping mask
		BufferedImage imgClip = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2dClip = (Graphics2D)imgClip.getGraphics();
		g2dClip.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2dClip.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2dClip.setPaint(clrOff);
		g2dClip.fillRect(0, 0, width, width);
		g2dClip.setPaint(clrOn);
		g2dClip.fill(path);
		// DST_IN keeps wood only inside the triangle; outside it becomes transparent.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_IN, 1f));
		g2d.drawImage(imgClip, 0, 0, null);
		g2dBoard.drawImage(imgWood,  0, 0, null);

		// These fixed colours do not use lo and hi, which only tint the wood. The two edges
		// meeting at frame[0] get the pale one, and the bottom edge gets the dark one.
		Color colorHi = new Color(255, 250, 125);
		Color colorLo = new Color(25, 10, 0);

		Stroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		g2dBoard.setStroke(stroke);
		g2dBoard.setPaint(colorHi);
		g2dBoard.drawLine(frame[0].x, frame[0].y, frame[1].x, frame[1].y);
		g2dBoard.drawLine(frame[2].x, frame[2].y, frame[0].x, frame[0].y);
		g2dBoard.setPaint(colorLo);
		g2dBoard.drawLine(frame[1].x, frame[1].y, frame[2].x, frame[2].y);
	}

	@Override
	public void drawGrid(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi) {
		prepare(t, width, height);
		// With dX=50 and dY=44, cX=25 and cY=29, so the hexagon is 50 wide and 58 tall.
		int cX = dX / 2;
		int cY = dY * 2 / 3;
		Point cell[] = new Point[6];
		cell[0] = new Point(0, -cY);
		cell[1] = new Point(cX, -cY / 2);
		cell[2] = new Point(cX, cY / 2);
		cell[3] = new Point(0, cY);
		cell[4] = new Point(-cX, cY / 2);
		cell[5] = new Point(-cX, -cY / 2);
		g2dBoard.setPaint(hi);
		// A cell's lower-left edge matches, up to rounding, the upper-right edge of (col, row-1),
		// and its lower-right edge matches the upper-left edge of (col+1, row-1). So each lower
		// edge is drawn only when that neighbour is off the board. The hi pass is offset (+1, -1)
		// and the lo pass (0, -2).
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				if (!t.onBoard(col, row)) {
					continue;
				}
				Point pixel = pixel(dX, dY, origin, row, col);
				int pX = pixel.x + 1;
				int pY = pixel.y - 1;
				g2dBoard.drawLine(pX + cell[4].x, pY + cell[4].y, pX + cell[5].x, pY + cell[5].y);
				g2dBoard.drawLine(pX + cell[5].x, pY + cell[5].y, pX + cell[0].x, pY + cell[0].y);
				g2dBoard.drawLine(pX + cell[0].x, pY + cell[0].y, pX + cell[1].x, pY + cell[1].y);
				g2dBoard.drawLine(pX + cell[1].x, pY + cell[1].y, pX + cell[2].x, pY + cell[2].y);
				if (!t.onBoard(col + 1, row - 1)) {
					g2dBoard.drawLine(pX + cell[2].x, pY + cell[2].y, pX + cell[3].x, pY + cell[3].y);
				}
				if (!t.onBoard(col, row - 1)) {
					g2dBoard.drawLine(pX + cell[3].x, pY + cell[3].y, pX + cell[4].x, pY + cell[4].y);
				}
			}
		}
		g2dBoard.setPaint(lo);
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				if (!t.onBoard(col, row)) {
					continue;
				}
				Point pixel = pixel(dX, dY, origin, row, col);
				int pX = pixel.x;
				int pY = pixel.y - 2;
				g2dBoard.drawLine(pX + cell[4].x, pY + cell[4].y, pX + cell[5].x, pY + cell[5].y);
				g2dBoard.drawLine(pX + cell[5].x, pY + cell[5].y, pX + cell[0].x, pY + cell[0].y);
				g2dBoard.drawLine(pX + cell[0].x, pY + cell[0].y, pX + cell[1].x, pY + cell[1].y);
				g2dBoard.drawLine(pX + cell[1].x, pY + cell[1].y, pX + cell[2].x, pY + cell[2].y);
				if (!t.onBoard(col + 1, row - 1)) {
					g2dBoard.drawLine(pX + cell[2].x, pY + cell[2].y, pX + cell[3].x, pY + cell[3].y);
				}
				if (!t.onBoard(col, row - 1)) {
					g2dBoard.drawLine(pX + cell[3].x, pY + cell[3].y, pX + cell[4].x, pY + cell[4].y);
				}
			}
		}
	}

	@Override
	public void drawLabels(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi) {
		prepare(t, width, height);
		int cX = dX / 2;
		int cY = dY * 2 / 3;
		// Both label sets start from the slot just below column 0. Each is drawn in hi, then in lo
		// one pixel up and left.
		Point bl = pixel(dX, dY, origin, -1, 0);

		// X-axis
		String[] labelsX = new String[cols];
		for( int x=0; x<cols; x++ )
		{
			labelsX[x] = Character.toString( (char)('a'+x));
		}
		Font f = FontUtilities.findBestFontForLabelList(g2dBoard, "Ariel", Font.PLAIN, 2 * cX, 2 * cY, labelsX);
		Labels.createLabels(
			g2dBoard, hi,
			f, 2*cX, 2*cY,
			bl.x-cX/2, bl.y+cY/2, 2*cX, 0,
			4, labelsX);
		Labels.createLabels(
			g2dBoard, lo,
			f, 2*cX, 2*cY,
			bl.x-cX/2-1, bl.y+cY/2-1, 2*cX, 0,
			4, labelsX);

		// Y-axis
		String[] labelsY = new String[rows];
		for( int y=0; y<rows; y++ )
		{
			labelsY[y] = Integer.toString( y+1 );
		}
		f = FontUtilities.findBestFontForLabelList(g2dBoard, "Ariel", Font.PLAIN, 2 * cX, 2 * cY, labelsY);
		Labels.createLabels(
			g2dBoard, hi,
			f, 2*cX, 2*cY,
			bl.x-2*cX-2, bl.y-cY, cX, -dY,
			2, labelsY);
		Labels.createLabels(
			g2dBoard, lo,
			f, 2*cX, 2*cY,
			bl.x-2*cX-2-1, bl.y-cY-1, cX, -dY,
			2, labelsY);
	}

	@Override
	public List<XYZ> createPositions(Topology t, int width, int height) {
		List<XYZ> positions = new ArrayList<XYZ>();
		prepare(t, width, height);
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				if( t.onBoard(col,  row) ) {
					Point pixel = pixel(dX, dY, origin, row, col);
					positions.add(new XYZ(pixel.x, pixel.y));
				}
				else
				{
					positions.add(null);
				}
			}
		}
		return positions;
	}
}
