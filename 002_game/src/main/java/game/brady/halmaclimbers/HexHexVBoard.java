/*
 * Draws a hexagonal board skin with a wood background clipped to a hexagon, darkened
 * starting-corner cells and embossed cell outlines. It also gives the screen position of every
 * grid slot. prepare derives the cell steps, origin and six frame corners from the window size.
 * drawBoard, drawGrid and createPositions each call prepare first, so all three use the same
 * geometry. pixel maps a grid row and column to screen coordinates; rows, cols and cellsPerSide
 * are inherited.
 */
package game.brady.halmaclimbers;

import aiai.core.graphics.WoodTexture;
import aiai.core.graphics.XYZ;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import world.board.skin.BaseBoardSkin;

public class HexHexVBoard extends BaseBoardSkin {
	/**
	 * dX and dY are the screen steps between neighbouring cells, and origin is the pixel of grid
	 * row 0, column 0; prepare sets all of them.
	 */
	protected int spacing,sz,dX,dY;
	protected Point origin;
	/**
	 * The six corners of the board outline, in drawing order.
	 */
	protected Point[] frame;

	// mglParms
	protected Color boardHi = new Color(225,220,85);
	protected Color boardLo = new Color(215,200,80);

	@Override
	public void init(final Object resolver, final Object json) {
		super.init(resolver, json);
		// Keys missing from the JSON fall back to the values in mglDefaults.
		Map<String,Object> defaults = mglDefaults();
		int temp;
		temp = JSONUtilities.findInt(json, "boardBackgroundHi", defaults);
		boardHi = new Color(temp);
		temp = JSONUtilities.findInt(json, "boardBackgroundLo", defaults);
		boardLo = new Color(temp);
	}
	@Override
	public Map<String,Object> mglDefaults() {
		Map<String,Object> defaults = super.mglDefaults();

		Color lo = new Color(215,200,80);
		Color hi = new Color(225,220,85);

		// Colors are stored as packed RGB ints, which init turns back into Color objects.
		defaults.put("boardBackgroundHi",hi.getRGB());
		defaults.put("boardBackgroundLo",lo.getRGB());

		return defaults;
	}
	/**
	 * Each row step moves dX right and half a dY up, and each column step moves dY up. For
	 * example, row 1, col 2 with dX 72 and dY 82 lands at origin plus (72, -205).
	 */
	protected static final Point pixel(int dX, int dY, Point origin, int row, int col) {
		final int y = origin.y - col*dY - row*dY/2, x = origin.x + row*dX;
		return new Point(x,y);
	}
	/**
	 * Worked example for an 800 by 800 window with 9 rows: the margin is 40, u = 48, dY = 82 and
	 * dX = 72. Each /2*2 rounds down to an even value so that later halvings stay exact.
	 */
	protected void prepare(int width, int height) {
		int maxFit = Math.min(width,height);
		int marginOuter = maxFit/20;
		sz = maxFit - 2*marginOuter;
		spacing = (int)(sz/(rows+0.5))/2*2+1;
		sz = spacing*rows + spacing/2;
		Point mid = new Point();
		mid.setLocation(width/2, height/2);
		int u = (int)(0.75*(maxFit-2*marginOuter)/(rows+2))/2*2;
		dY = (int)(u*Math.sqrt(3))/2*2;
		dX = u*3/2/2*2;
		int frameSize = 3*(cellsPerSide*2-2)*dY/2;
		int oY = mid.y + frameSize/2;
		// The origin is placed so the grid is centred on the window middle.
		int oX = mid.x - (cellsPerSide-1)*dX;
		origin = new Point(oX,oY);
		frame = new Point[6];
		// The corners use indices one step outside the outermost cells (-1, rows,
		// 2*cellsPerSide-1), so the outline encloses them.
		frame[0] = pixel(dX,dY,origin,rows,-1);
		frame[1] = pixel(dX,dY,origin,rows,cellsPerSide-1);
		frame[2] = pixel(dX,dY,origin,cellsPerSide-1,2*cellsPerSide-1);
		frame[3] = pixel(dX,dY,origin,-1,2*cellsPerSide-1);
		frame[4] = pixel(dX,dY,origin,-1,cellsPerSide-1);
		frame[5] = pixel(dX,dY,origin,cellsPerSide-1,-1);
	}
	@Override
	public int cellSize(final Topology topology, final int width, final int height) {
		// Uses a margin of one twelfth; an 800-pixel window gives u = 44 and a size of 72.
		int maxFit = Math.min(width,height);
		int marginOuter = maxFit/12;
		int u = (int)(0.75*(maxFit-2*marginOuter)/(rows+2))/2*2;
		int size = (int)(1.65*u);
		return(size);
	}

	@Override
	public void drawBoard(final Graphics2D g2dBoard, final Topology t, final int width, final int height, final Color lo, final Color hi) {
		prepare(width,height);

		BufferedImage imgWood = new WoodTexture(width,height,lo,hi);
		Graphics2D g2d = (Graphics2D)imgWood.getGraphics();

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);

		// The fully transparent and fully opaque colours make an alpha mask: opaque inside the
		// hexagon, clear outside it.
		final Color clrOff = new Color(0f,0f,0f,0f);
		final Color clrOn = new Color(1f,1f,1f,1f);
		GeneralPath path = new GeneralPath();
		for (int f=0; f<6; f++) {
			if (f == 0)
				path.moveTo(frame[0].x,frame[0].y);
			else
				path.lineTo(frame[f].x,frame[f].y);
		}
		path.closePath();
		BufferedImage imgClip = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2dClip = (Graphics2D)imgClip.getGraphics();
		g2dClip.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		g2dClip.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
		g2dClip.setPaint(clrOff);
		g2dClip.fillRect(0,0,width,width);
		g2dClip.setPaint(clrOn);
		g2dClip.fill(path);
		// Keep the wood only inside the hexagonal frame.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_IN,1f));
		// DST_IN scales each wood pixel by the mask's alpha, so wood outside the frame becomes
		// transparent before it is copied onto the board.
		g2d.drawImage(imgClip,0,0,null);
		g2dBoard.drawImage(imgWood,0,0,null);
	}

	@Override
	public void drawGrid(Graphics2D g2dBoard, final Topology t, int width, int height, final Color lo, final Color hi) {
		prepare(width,height);

		Stroke stroke = new BasicStroke(1f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND);
		g2dBoard.setStroke(stroke);

		// -- draw border --
		g2dBoard.setPaint(hi);
		// The three upper-left edges use hi and the other three use lo, giving a lit and shadowed
		// border.
		g2dBoard.drawLine(frame[4].x,frame[4].y,frame[5].x,frame[5].y);
		g2dBoard.drawLine(frame[5].x,frame[5].y,frame[0].x,frame[0].y);
		g2dBoard.drawLine(frame[0].x,frame[0].y,frame[1].x,frame[1].y);
		g2dBoard.setPaint(lo);
		g2dBoard.drawLine(frame[1].x,frame[1].y,frame[2].x,frame[2].y);
		g2dBoard.drawLine(frame[2].x,frame[2].y,frame[3].x,frame[3].y);
		g2dBoard.drawLine(frame[3].x,frame[3].y,frame[4].x,frame[4].y);

		// -- draw hexagonal shapes of cells --
		final int cY = dY/2, cX = dX*2/3;
		// Corner offsets of one cell: with dX 72 and dY 82 the corners sit at (±48, 0) and (±24,
		// ±41).
		final Point[] cell = new Point[6];
		cell[0] = new Point(-cX,0);
		cell[1] = new Point(-cX/2,cY);
		cell[2] = new Point(cX/2,cY);
		cell[3] = new Point(cX,0);
		cell[4] = new Point(cX/2,-cY);
		cell[5] = new Point(-cX/2,-cY);

		// -- shade climbing locations --
		{
			// Uses the same band test as the game's init, so the shaded cells are the starting
			// cells.
			final int ROWS = t.dimensions()[1];
			final int COLS = t.dimensions()[0];
			final int SIDE = (COLS+1)/2;
			for (final int pos : t.liveCells()) {
				final int[] coords = t.getCell(pos).gridPos;
				final int row = coords[1], col = coords[0];
				int left;
				int right;
				int limit;
				// Assumes a hex layout.
				if (row <= ROWS/2) {
					left = COLS - SIDE - row;
					right = COLS - 1;
					limit = row/2 + 1;
				} else {
					left = 0;
					right = left + SIDE + (ROWS-row-1) - 1;
					limit = (ROWS-row-1)/2 + 1;
				}
				final int margin = Math.min(col-left,right-col);
				if (margin < limit) {
					final Point pixel = pixel(dX,dY,origin,row,col);
					final int pX = pixel.x+1, pY = pixel.y-1;
					GeneralPath path = new GeneralPath();
					for (int f=0; f<6; f++) {
						if (f == 0)
							path.moveTo(pX+cell[0].x,pY+cell[0].y);
						else
							path.lineTo(pX+cell[f].x,pY+cell[f].y);
					}
					path.closePath();
					// Alpha 50 darkens the cell while the wood still shows through.
					g2dBoard.setPaint(new Color(0,0,0,50));
					g2dBoard.fill(path);						
				}
			}
		}

		// Each outline is drawn twice, in hi shifted by (+1, -1) and then in lo shifted by (0,
		// -2), which gives an embossed edge.
		g2dBoard.setPaint(hi);
		for (int row=0; row<rows; row++) {
			for (int col=0; col<cols; col++) {
				if (t.onBoard(col,row)) {
					final Point pixel = pixel(dX,dY,origin,row,col);
					final int pX = pixel.x+1, pY = pixel.y-1;
					g2dBoard.drawLine(pX+cell[4].x,pY+cell[4].y,pX+cell[5].x,pY+cell[5].y);
					g2dBoard.drawLine(pX+cell[5].x,pY+cell[5].y,pX+cell[0].x,pY+cell[0].y);
					g2dBoard.drawLine(pX+cell[0].x,pY+cell[0].y,pX+cell[1].x,pY+cell[1].y);
					g2dBoard.drawLine(pX+cell[1].x,pY+cell[1].y,pX+cell[2].x,pY+cell[2].y);
					g2dBoard.drawLine(pX+cell[2].x,pY+cell[2].y,pX+cell[3].x,pY+cell[3].y);
					g2dBoard.drawLine(pX+cell[3].x,pY+cell[3].y,pX+cell[4].x,pY+cell[4].y);
				}
			}
		}
		g2dBoard.setPaint(lo);
		for (int row=0; row<rows; row++) {
			for (int col=0; col<cols; col++) {
				if (t.onBoard(col,row)) {
					final Point pixel = pixel(dX,dY,origin,row,col);
					final int pX = pixel.x, pY = pixel.y-2;
					g2dBoard.drawLine(pX+cell[4].x,pY+cell[4].y,pX+cell[5].x,pY+cell[5].y);
					g2dBoard.drawLine(pX+cell[5].x,pY+cell[5].y,pX+cell[0].x,pY+cell[0].y);
					g2dBoard.drawLine(pX+cell[0].x,pY+cell[0].y,pX+cell[1].x,pY+cell[1].y);
					g2dBoard.drawLine(pX+cell[1].x,pY+cell[1].y,pX+cell[2].x,pY+cell[2].y);
					g2dBoard.drawLine(pX+cell[2].x,pY+cell[2].y,pX+cell[3].x,pY+cell[3].y);
					g2dBoard.drawLine(pX+cell[3].x,pY+cell[3].y,pX+cell[4].x,pY+cell[4].y);
				}
			}
		}
	}

	@Override
	public void drawLabels(Graphics2D g2dLabels, final Topology t, int width, int height, final Color lo, final Color hi) {
	}

	@Override
	public List<XYZ> createPositions(final Topology t, final int width, final int height) {
		prepare(width,height);

		// Holds one entry per grid slot, rows outer and columns inner, with null for off-board
		// slots, so index row*cols+col always holds that slot.
		List<XYZ> positions = new ArrayList<XYZ>();
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				if (t.onBoard(col, row)) {
					final Point pixel = pixel(dX,dY,origin,row,col);
					positions.add(new XYZ(pixel.x,pixel.y));
				} else {
					positions.add(null);
				}
			}
		}
		return positions;
	}
}
