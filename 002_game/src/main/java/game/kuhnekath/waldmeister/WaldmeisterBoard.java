/*
 * A hex board skin that draws cells as dots joined by lines in place of the base grid and labels.
 * createPositions fixes each cell index's pixel position. It places the grid first in row-major
 * order, then nine extra positions, then those same nine mirrored through the image centre, so the
 * topology's cell indices must follow that order.
 */
package game.kuhnekath.waldmeister;

import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import world.board.skin.HexBoard;

public class WaldmeisterBoard extends HexBoard {
	
	
	@Override
	public void drawBoard(Graphics2D g2dBoard, Topology t, int width, int height, Color colorDk, Color colorLt) {
		super.drawBoard(g2dBoard, t, width, height, colorDk, colorLt);
		
		// Dot diameter is a third of the smaller spacing; e.g. spacings 30 and 24 give 8.
		int d = Math.min(dX / 3, dY / 3);
		List<XYZ> positions = getPositions();
		g2dBoard.setColor(new Color(0, 0, 0, 255));
		for (int cell : t.liveCells()) {
			XYZ p1 = posns.get(cell);
			// Each neighbour pair is joined from both of its cells, so every edge is drawn twice.
			for (int ncell : t.neighbours()[cell]) {
				XYZ p2 = posns.get(ncell);
				g2dBoard.drawLine(p1.x, p1.y, p2.x, p2.y);
			}
		}
		// Dots come after all lines, so they cover the line ends.
		for (int cell : t.liveCells()) {
			XYZ p = positions.get(cell);
			g2dBoard.fillOval(p.x - d/2, p.y - d/2, d, d);
		}
	}
	
	@Override
	public void drawGrid(Graphics2D g2dGrid, Topology t, int width, int height, Color colorDk, Color colorLt) {
		// do nothing
	}
	
	@Override
	public void drawLabels(Graphics2D g2dLabel, Topology t, int width, int height, Color colorDk, Color colorLt) {
		// do nothing
	}
	
	/**
	 * In Waldmeister, cell indices are strictly left-to-right and top-to-bottom.
	 */
	@Override
	public List<XYZ> createPositions(Topology t, int width, int height) {
		prepare(width, height);		
		List<XYZ> positions = new ArrayList<XYZ>();

		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				Point p = pixel(dX, dY, origin, r, c);
				positions.add(new XYZ(p.x, p.y));
			}
		}
		// Pairs are column then row; the negative columns put these positions before the grid's
		// first column on rows 5 to 7.
		int[][] vcells = { 
				                   {-4, 7}, {-3, 7}, {-2, 7}, 
				         {-4, 6}, {-3, 6}, {-2, 6}, 
				{-4, 5}, {-3, 5}, {-2, 5},	        
		};

		for (int[] vc : vcells) {
			Point p = pixel(dX, dY, origin, vc[1], vc[0]);
			positions.add(new XYZ(p.x, p.y));			
		}
		
		// Add positions for vcells again, but mirrored
		for (int[] vc : vcells) {
			Point p = pixel(dX, dY, origin, vc[1], vc[0]);
			// Point reflection through the image centre, e.g. (100, 80) in a 600 by 400 image
			// becomes (500, 320).
			positions.add(new XYZ(width-p.x, height-p.y));			
		}
		return positions;
	}



}
