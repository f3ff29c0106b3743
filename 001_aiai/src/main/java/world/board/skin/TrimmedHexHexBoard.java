/*
 * Draws a board of hexagonal cells with unused cells cut away. prepare derives the cell steps and
 * an origin from the drawing size, then shifts the origin so the span of live cells is centred.
 * Each of the four overrides calls prepare first. createPositions turns grid slots into pixel
 * centres, and drawBoard masks a wood texture to one hexagon per live cell. drawGrid outlines
 * on-board cells in two offset passes, and drawLabels places letters and numbers around the edges.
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

public class TrimmedHexHexBoard extends HexHexBoard {

	/**
	 * Steps are rounded down to even numbers with /2*2, and spacing is then made odd by adding 1.
	 * For example, an 800x600 area with 9 columns and 9 rows gives maxFit=600, marginOuter=50,
	 * sz=500, spacing=53, u=34, dX=58 and dY=50.
	 */
	private void prepare(Topology topology, int width, int height)
	{
		int maxFit = Math.min(width, height);
		int marginOuter = maxFit / 12;
		int sz = maxFit - 2*marginOuter;
		spacing = (int)((double)sz/(cols+0.5))/2*2+1;
		Point mid = new Point();
		mid.setLocation(width / 2, height / 2);
		int u = (int)((0.75*sz)/(rows+2))/2*2;
		dX = (int)(u*Math.sqrt(3))/2*2;
		dY = 3*u/2/2*2;
		// With cellsPerSide=5 and dX=58, frameSize is 3*8*58/2=696, so oX=400-348=52 and
		// oY=300+4*50=500.
		int frameSize = 3*(cellsPerSide*2-2)*dX/2;
		int oX = mid.x - frameSize/2;
		int oY = mid.y + (cellsPerSide-1)*dY;
		origin = new Point(oX, oY);
		// The extremes start at opposite limits so the first live cell sets them. With no live
		// cells, each min+max sum is -1, so the offsets become -cols/2.0 and -rows/2.0.
		int minRow = Integer.MAX_VALUE;
		int maxRow = Integer.MIN_VALUE;
		int minCol = Integer.MAX_VALUE;
		int maxCol = Integer.MIN_VALUE;
		// Bounding box of the live cells, used to centre the trimmed board
		for( int cell : topology.liveCells() )
		{
			int[] grid = topology.getCell(cell).gridPos;
			minRow = Math.min(minRow, grid[1]);
			maxRow = Math.max(maxRow, grid[1]);
			minCol = Math.min(minCol, grid[0]);
			maxCol = Math.max(maxCol, grid[0]);
		}
		// Each offset is how far the midpoint of the live span lies from the midpoint of the full
		// grid, in cells. With 9 columns and live columns 2..8, colOffset=(2+8-9+1)/2=1, so the
		// origin moves one dX left. Live rows 0..6 of 9 give rowOffset=-1, so it moves one dY up.
		double colOffset = (double)(minCol+maxCol-cols+1)/2.0;
		double rowOffset = (double)(minRow+maxRow-rows+1)/2.0;
		origin = new Point((int)(oX-colOffset*dX), (int)(oY+rowOffset*dY));
	}

	@Override
	public List<XYZ> createPositions(Topology t, int width, int height)
	{
		prepare(t, width, height);
		// There is one entry per grid slot in row-major order, off-board slots included, so slot
		// (row, col) is at index row*cols+col.
		List<XYZ> positions = new ArrayList<XYZ>();
		for( int row=0; row<rows; row++ )
		{
			for( int col=0; col<cols; col++ )
			{
				Point pixel = pixel(dX, dY, origin, row, col);
				positions.add(new XYZ(pixel.x, pixel.y));
			}
		}
		return positions;
	}

	@Override
	public void drawBoard(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
	{
		prepare(t, width, height);
		BufferedImage imgWood = new WoodTexture(width, height, lo, hi);
		Graphics2D g2d = (Graphics2D)imgWood.getGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		// Only alpha matters to the DST_IN step below: clrOff is fully transparent and clrOn fully
		// opaque.
		Color clrOff = new Color(0f, 0f, 0f, 0f);
		Color clrOn  = new Color(1f, 1f, 1f, 1f);

		// Create clipping mask
		BufferedImage imgClip = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2dClip = (Graphics2D)imgClip.getGraphics();
		g2dClip.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2dClip.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		g2dClip.setPaint(clrOff);
		g2dClip.fillRect(0, 0, width, width);

		g2dClip.setPaint(clrOn);
		// The hexagon radius is a quarter larger than spacing; spacing 53 gives r=66.
		int r = spacing*5/4;
		List<XYZ> positions = getPositions();
		for( int cell : t.liveCells() )
		{
			// The list from getPositions is indexed by live cell id, so it must hold an entry at
			// each such id.
			XYZ pos = positions.get(cell);
			GeneralPath p = new GeneralPath();
			// Vertices sit at multiples of 60 degrees from the centre, starting r to its right, so
			// each hexagon has a flat top and bottom.
			p.moveTo(pos.x+r, pos.y);
			for( int side=1; side<6; side++ )
			{
				double theta = 2*Math.PI*side/6.0;
				double x = Math.cos(theta)*r;
				double y = Math.sin(theta)*r;
				p.lineTo(pos.x+x, pos.y+y);
			}
			p.closePath();
			g2dClip.fill(p);
		}

		// DST_IN scales the wood's alpha by the mask's, so everything outside the live hexagons
		// turns transparent.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_IN, 1f));
		g2d.drawImage(imgClip, 0, 0, null);

		BufferedImage trimmed = imgWood;
		g2dBoard.drawImage(trimmed, (width-trimmed.getWidth())/2, (height-trimmed.getHeight())/2, null);
	}

	@Override
	public void drawGrid(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
	{
		prepare(t, width, height);
		// Half a column step and two thirds of a row step: dX=58 and dY=50 give cX=29 and cY=33.
		int cX = dX / 2;
		int cY = dY * 2/3;
		Stroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		g2dBoard.setStroke(stroke);
		g2dBoard.setPaint(hi);
		// The frame edges from corner 4 through 5 and 0 to 1 are drawn in hi, and the other three
		// in lo.
		g2dBoard.drawLine(frame[4].x, frame[4].y, frame[5].x, frame[5].y);
		g2dBoard.drawLine(frame[5].x, frame[5].y, frame[0].x, frame[0].y);
		g2dBoard.drawLine(frame[0].x, frame[0].y, frame[1].x, frame[1].y);
		g2dBoard.setPaint(lo);
		g2dBoard.drawLine(frame[1].x, frame[1].y, frame[2].x, frame[2].y);
		g2dBoard.drawLine(frame[2].x, frame[2].y, frame[3].x, frame[3].y);
		g2dBoard.drawLine(frame[3].x, frame[3].y, frame[4].x, frame[4].y);
		Point cell[] = new Point[6];
		cell[0] = new Point(0, -cY);
		cell[1] = new Point(cX, -cY/2);
		cell[2] = new Point(cX, cY/2);
		cell[3] = new Point(0, cY);
		cell[4] = new Point(-cX, cY/2);
		cell[5] = new Point(-cX, -cY/2);
		g2dBoard.setPaint(hi);
		// The hi pass is offset (+1, -1) and the lo pass (0, -2). Each on-board cell draws its
		// left side, two upper edges and right side. Its lower-right and lower-left edges are
		// drawn only when (col+1, row-1) or (col, row-1), respectively, is off the board.
		for( int row=0; row<rows; row++ )
		{
			for( int col=0; col<cols; col++ )
			{
				if( !t.onBoard(col, row) )
				{
					continue;
				}
				Point pixel = pixel(dX, dY, origin, row, col);
				int pX = pixel.x+1;
				int pY = pixel.y-1;
				g2dBoard.drawLine(pX+cell[4].x, pY+cell[4].y, pX+cell[5].x, pY+cell[5].y);
				g2dBoard.drawLine(pX+cell[5].x, pY+cell[5].y, pX+cell[0].x, pY+cell[0].y);
				g2dBoard.drawLine(pX+cell[0].x, pY+cell[0].y, pX+cell[1].x, pY+cell[1].y);
				g2dBoard.drawLine(pX+cell[1].x, pY+cell[1].y, pX+cell[2].x, pY+cell[2].y);
				if( !t.onBoard(col+1, row-1) )
				{
					g2dBoard.drawLine(pX+cell[2].x, pY+cell[2].y, pX+cell[3].x, pY+cell[3].y);
				}
				if( !t.onBoard(col, row-1) )
				{
					g2dBoard.drawLine(pX+cell[3].x, pY+cell[3].y, pX+cell[4].x, pY+cell[4].y);
				}
			}
		}
		g2dBoard.setPaint(lo);
		for( int row=0; row<rows; row++ )
		{
			for( int col=0; col<cols; col++ )
			{
				if( !t.onBoard(col, row) )
				{
					continue;
				}
				Point pixel = pixel(dX, dY, origin, row, col);
				int pX = pixel.x;
				int pY = pixel.y-2;
				g2dBoard.drawLine(pX+cell[4].x, pY+cell[4].y, pX+cell[5].x, pY+cell[5].y);
				g2dBoard.drawLine(pX+cell[5].x, pY+cell[5].y, pX+cell[0].x, pY+cell[0].y);
				g2dBoard.drawLine(pX+cell[0].x, pY+cell[0].y, pX+cell[1].x, pY+cell[1].y);
				g2dBoard.drawLine(pX+cell[1].x, pY+cell[1].y, pX+cell[2].x, pY+cell[2].y);
				if( !t.onBoard(col+1, row-1) )
				{
					g2dBoard.drawLine(pX+cell[2].x, pY+cell[2].y, pX+cell[3].x, pY+cell[3].y);
				}
				if( !t.onBoard(col, row-1) )
				{
					g2dBoard.drawLine(pX+cell[3].x, pY+cell[3].y, pX+cell[4].x, pY+cell[4].y);
				}
			}
		}
	}

	@Override
	public void drawLabels(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
	{
		prepare(t, width, height);
		// These anchors are slots one step outside the grid.
		Point tl = pixel(dX, dY, origin, rows, -1);
		Point br = pixel(dX, dY, origin, -1, cols);
		Point bl = pixel(dX, dY, origin, -1, 0);
		int cX = dX / 2;
		int cY = dY*2/3;

		// X-axis
		String[] labelsX = new String[cols];
		for( int x=0; x<cols; x++ )
		{
			// Labels run on from 'a' and pass 'z' beyond 26 columns.
			labelsX[x] = Character.toString( (char)('a'+x));
		}
		java.awt.Font f = FontUtilities.findBestFontForLabelList(g2dBoard, "Ariel", Font.PLAIN, 2*cX, 2*cY, labelsX);
		// Each label set is drawn in hi, then in lo one pixel up and left.
		Labels.createLabels(
			g2dBoard, hi,
			f, 2*cX, 2*cY,
			bl.x-cX/2, bl.y+cY/2, 2*cX, 0.0,
			4, cellsPerSide-1, labelsX.length, labelsX);
		Labels.createLabels(
			g2dBoard, lo,
			f, 2*cX, 2*cY,
			bl.x-cX/2-1, bl.y+cY/2-1, 2*cX, 0.0,
			4, cellsPerSide-1, labelsX.length, labelsX);
		Labels.createLabels(
			g2dBoard, hi,
			f, 2*cX, 2*cY,
			tl.x+cX/2, tl.y+cY/2, 2*cX, 0.0,
			8, 0, cellsPerSide, labelsX);
		Labels.createLabels(
			g2dBoard, lo,
			f, 2*cX, 2*cY,
			tl.x+cX/2-1, tl.y+cY/2-1, 2*cX, 0.0,
			8, 0, cellsPerSide, labelsX);

		// Y-axis
		String[] labelsY = new String[rows];
		for( int y=0; y<rows; y++ )
		{
			labelsY[y] = Integer.toString( y+1 );
		}
		f = FontUtilities.findBestFontForLabelList(g2dBoard, "Ariel", Font.PLAIN, 2*cX, 2*cY, labelsY);
		Labels.createLabels(
			g2dBoard, hi,
			f, 2*cX, 2*cY,
			bl.x-2*cX-2, bl.y-cY, cX, -dY,
			2, cellsPerSide-1, labelsY.length, labelsY);
		Labels.createLabels(
			g2dBoard, lo,
			f, 2*cX, 2*cY,
			bl.x-2*cX-2-1, bl.y-cY-1, cX, -dY,
			2, cellsPerSide-1, labelsY.length, labelsY);
		Labels.createLabels(
			g2dBoard, hi,
			f, 2*cX, 2*cY,
			br.x+3, br.y-cY, cX, -dY,
			1, 0, cellsPerSide, labelsY);
		Labels.createLabels(
			g2dBoard, lo,
			f, 2*cX, 2*cY,
			br.x+3-1, br.y-cY-1, cX, -dY,
			1, 0, cellsPerSide, labelsY);
	}

}
