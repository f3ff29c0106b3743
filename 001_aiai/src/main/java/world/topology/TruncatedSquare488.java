/*
 * Builds a board of square cells plus one vertex cell at each square corner, linked in eight
 * directions. Square cells link to their four edge-sharing squares and diagonally to the four
 * vertex cells at their corners; vertex cells receive links only as the reverse of those diagonal
 * links. Ids number all square cells row by row from the bottom, then all vertex cells.
 */
package world.topology;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Direction;

import java.util.Arrays;
import java.util.Map;

public class TruncatedSquare488 extends BaseTopology {

	public TruncatedSquare488() {
		directions = new Direction[] {
				new Direction("NW",-1,1),
				new Direction("N",0,1),
				new Direction("NE",1,1),
				new Direction("E",1,0),
				new Direction("SE",1,-1),
				new Direction("S",0,-1),
				new Direction("SW",-1,-1),
				new Direction("W",-1,0),
		};
	}

	public static final int NW = 0;
	public static final int N = 1;
	public static final int NE = 2;
	public static final int E = 3;
	public static final int SE = 4;
	public static final int S = 5;
	public static final int SW = 6;
	public static final int W = 7;

	@Override
	protected void setNamedDirections() {
		super.setNamedDirections();
		putNamedDirection("orthogonal",N, E, S, W);
		putNamedDirection("diagonal",NW, NE, SE, SW);
	}
	/**
	 * cellCount counts cols*rows squares plus (cols+1)*(rows+1) vertices: 8 by 8 gives 64 + 81 =
	 * 145.
	 */
	@Override
	protected void setDimensions(Object mgl) {

		Map<String, Object> defaults = mglDefaults();
		int size = (int)JSONUtilities.findLong(mgl, "size",defaults);
		defaults.put("rows", size);
		defaults.put("cols", size);

		int rows = (int)JSONUtilities.findLong(mgl, "rows",defaults);
		int cols = (int)JSONUtilities.findLong(mgl, "cols",defaults);

		parameters.put("rows",rows);
		parameters.put("cols",cols);
		parameters.put("size",size);

		this.dimensions = new int[] {cols,rows};
		// square cells plus vertex cells
		this.cellCount = this.dimensions[0] * this.dimensions[1] + (this.dimensions[0] + 1) * (this.dimensions[1] + 1);

	}


	@Override
	protected void setAdjacencies() {
		// The cells are divided into square cells and vertex cells.
		// The cells of each type are numbered sequentially, row against row
		// starting from the bottom. The vertex cells are numbered after the
		// square cells. 
		int COLS = dimensions[0];
		int ROWS = dimensions[1];
		int division = COLS * ROWS;
		adjacencies = new int[cellCount][directions.length];
		// The -1 fill matters because vertex rows are written only through reverse links; a slot
		// left at Java's default 0 would read as a link to cell 0.
		for(int[] links : adjacencies) {
			Arrays.fill(links, -1);
		}
		// Only square cells are walked, and each link found also writes the reverse one under
		// opp(d), so vertex cells link only to squares and their orthogonal slots stay -1.
		for(int cell = 0; cell < division; cell++) {
			for(int d = 0; d < directions.length; d++) {
				int next = -1;
				int col = cell % COLS;
				int row = cell / COLS;
				// Example with 2 by 2 squares: cell 3 at (1,1) gets NE vertex (2,2) = 12, SW
				// vertex (1,1) = 8, and -1 to the N and E.
				switch(d) {
				case NW : 
					next = vertexCellAt(col,row + 1);
					break;
				case N : 
					next = squareCellAt(col,row + 1);
					break;
				case NE : 
					next = vertexCellAt(col + 1,row + 1);
					break;
				case E : 
					next = squareCellAt(col + 1,row);
					break;
				case SE : 
					next = vertexCellAt(col + 1,row);
					break;
				case S : 
					next = squareCellAt(col,row - 1);
					break;
				case SW : 
					next = vertexCellAt(col,row);
					break;
				case W : 
					next = squareCellAt(col - 1,row);
					break;
				}
				adjacencies[cell][d] = next;
				if (next >= 0) adjacencies[next][opp(d)] = cell;
			}
		}
	}
	
	private int squareCellAt(int col, int row) {
		int COLS = dimensions[0];
		int ROWS = dimensions[1];
		
		if (col < 0 || col >= COLS || row < 0 || row >= ROWS) return -1;
		return col + row * COLS;
	}
	
	/**
	 * Vertex columns and rows run from 0 to COLS and 0 to ROWS inclusive, one more each way than
	 * squares, and their ids are offset past the square ids.
	 */
	private int vertexCellAt(int col, int row) {
		int COLS = dimensions[0];
		int ROWS = dimensions[1];
		int division = COLS * ROWS;
		if (col < 0 || col > COLS || row < 0 || row > ROWS) return -1;
		return col + row * (COLS + 1) + division;
	}

}
