/*
 * Lays out a hexagonal board of hexagonal cells in the right half of the view and adds a 12 by 7
 * grid of extra positions in the left half. prepare derives the cell steps dX and dY, the origin
 * and six frame corners from the view size. createPositions calls prepare before asking the base
 * class for the board positions, so those fields always match the current size. The extra
 * positions follow the board's own positions in the list, and drawGrid finds the corners of a
 * rectangle among them by index.
 */
package game.nestor.seven;

import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.List;

import world.board.skin.HexHexBoard;

public class SevenBoard extends HexHexBoard {

	@Override
	protected void prepare(final int width, final int height) 
	{
        // The board gets half the width, so a 1200 by 600 view gives maxFit 600, a margin of 50
        // and a usable size sz of 500.
        final int maxFit   = Math.min(width / 2, height);
        final int marginOuter = maxFit / 12;

        final int sz = maxFit - (2 * marginOuter);
        // The divide and multiply by 2 round down to an even number, and the +1 makes spacing odd.
        spacing = (int) (sz / (cols + 0.5)) / 2 * 2 + 1;

        final Point mid = new Point();

        // Board is centred in the right half of the view
        mid.setLocation(width/2 + width/4, height/2);
        
        // u is the basic cell unit, rounded down to an even number. With sz 500 and rows of 8, 375
        // / 10 = 37.5 truncates to 37, and u becomes 36.
        final int u = ((int) (0.75 *sz / (rows + 2)) / 2)*2;
        // Horizontal step is u times sqrt(3), rounded down to even: u 36 gives 62.35, so dX is 62;
        // dY is 1.5u rounded down to even, so 54.
        dX = ((int) (u * Math.sqrt(3.0)) / 2) * 2;
        dY =  (u*3/2 / 2) * 2;
        
        final int frameSize = 3 *(cellsPerSide*2-2)*dX/2;
        final int oX = mid.x - frameSize/2;
        // The origin sits cellsPerSide - 1 vertical steps below the centre, so the board is placed
        // relative to its lower edge.
        final int oY = mid.y + (cellsPerSide - 1) * dY;
        origin = new Point(oX, oY);
        
        // The six frame corners come from pixel() at row and column indices one step outside the
        // cell range (-1, rows and 2 * cellsPerSide - 1).
        frame = new Point[6];
        frame[0] = pixel(dX, dY, origin, rows, -1);
        frame[1] = pixel(dX, dY, origin,  rows, cellsPerSide-1);
        
        frame[2] = pixel(dX, dY, origin, cellsPerSide-1, 2 * cellsPerSide-1);

        frame[3] = pixel(dX, dY, origin, -1, 2*cellsPerSide-1);
        frame[4] = pixel(dX, dY, origin, -1, cellsPerSide-1);
        frame[5] = pixel(dX, dY, origin, cellsPerSide-1, -1);
	}

	@Override
	public int cellSize(final Topology topology, final int width, final int height) {
		// Repeats prepare's arithmetic for u so the size matches the layout without setting any
		// fields. With u 36 it returns (int) 59.4, which is 59.
		final int maxFit   = Math.min(width / 2, height);
        final int marginOuter = maxFit / 12;

        final int sz = maxFit - (2 * marginOuter);
        final int u = ((int) (0.75 *sz / (rows + 2)) / 2)*2;
		int sz2 = (int)(1.65*u);
		return sz2;
	}

	@Override
	public void drawBoard(	final Graphics2D g2dBoard, final Topology topology,
							final int width, final int height,
							final Color lo, final Color hi) {
	}

	@Override
	public void drawGrid(final Graphics2D g2dBoard, final Topology topology,
						 final int width, final int height,
						 final Color lo, final Color hi) {
		// The rectangle's corners come from two of the extra grid positions that createPositions
		// appends after topology.cellCount() board positions. Their indices are offset by
		// constants from SEVEN.
		super.drawGrid(g2dBoard, topology, width, height, lo, hi);
		final List<XYZ> pos = createPositions(topology, width, height);
		
		XYZ tl = pos.get(topology.cellCount() + SEVEN.OPPT_CELLS[0]-1-2*SEVEN.MAX_ORIENTATIONS);
		XYZ br = pos.get(topology.cellCount() + SEVEN.OPPT_CELLS[SEVEN.OPPT_CELLS.length-1]+1+SEVEN.MAX_ORIENTATIONS);
		
		// The top is moved down by half a grid row (height / 9 / 2), and the height is cut by
		// spacing.
		g2dBoard.drawRect(tl.x, tl.y+(height/9)/2, br.x-tl.x, br.y-tl.y-spacing);
	}
	
	@Override
	public List<XYZ> createPositions(final Topology topology, final int width, final int height) 
	{
		// Must run first, because the base class builds the positions from dX, dY and origin.
		prepare(width, height);

		final List<XYZ> positions = super.createPositions(topology, width, height);
		System.out.println("Base: " + positions.size());
		
		// Extra 12 x 7 grid of positions in the left half of the view
		int gapX = width / 2 / 13, gapY = height/9;
		// In a 1200 by 600 view gapX is 46, so column centres run from 69 to 575 and stay inside
		// the left half. gapY is 66, so row centres run from 99 to 495.
		for (int y = 0; y < 7; ++y)
	        for (int x = 0; x < 12; ++x)
	        	positions.add(new XYZ(gapX + gapX/2 + gapX*x, gapY + gapY/2 + gapY*y));

		System.out.println("Extended: " + positions.size());
		
		return positions;
	}

	/**
	 * @return the spacing
	 */
	public Point getSpacing() 
	{
		// Returns the horizontal and vertical cell steps, not the spacing field.
		return new Point(dX, dY);
	}

}
