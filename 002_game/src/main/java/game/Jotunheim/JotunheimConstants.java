package game.Jotunheim;

import java.awt.Color;

/**
 * Tables for the 5x5 board (cell = x+5y) with the eight directions of topology.SquareAll:
 * NW 0, N 1, NE 2, E 3, SE 4, S 5, SW 6, W 7.
 */
public class JotunheimConstants {
	public static final int SIZE = 5;
	public static final int CELLS = SIZE*SIZE;
	/**
	 * Indexed by direction: the even directions (NW 0, NE 2, SE 4, SW 6) are the diagonals, which
	 * the move rules test with d&1.
	 */
	static final int DX[] = { -1, 0, 1, 1, 1, 0,-1,-1 };
	static final int DY[] = { -1,-1,-1, 0, 1, 1, 1, 0 };

	public static final int[] allCells = new int[CELLS];
	public static final int[] onPerimeter;
	/** wind/direction index to cell; index 8 means no direction */
	public static final int[] directionCells = { 0,1,2,3,4,5,6,7,8 };
	public static final boolean[][] isAdjacent = new boolean[CELLS][CELLS];
	/** the cell half way between two cells two apart in a line, else -1 */
	public static final int[][] middleCell = new int[CELLS][CELLS];
	/** the direction from one cell to another in a straight line, else -1 */
	public static final int[][] moveDirection = new int[CELLS][CELLS];
	/** [from][over] the next cell beyond over on the line from from, -1 if off-board or not in a line */
	public static final int[][] nextCell = new int[CELLS][CELLS];
	/** [direction][cell] the neighbour in that direction, -1 if off-board */
	public static final int[][] nextCellInDirection = new int[8][CELLS];
	public static final int[][] onboardNeighbours = new int[CELLS][];
	/** the row (y) of each cell */
	public static final int[] rowNumber = new int[CELLS];

	/** card colours for players 1 to 3 (index 0 is neutral) */
	public static final Color[] CARD_BG_COLOURS = { new Color(0xf4e6c4), new Color(0xdce8f8), new Color(0xf8dcdc), new Color(0xdcf0dc) };
	public static final Color[] CARD_TITLE_COLOURS = { new Color(0x6a4a10), new Color(0x123c80), new Color(0x801818), new Color(0x186018) };
	public static final Color[] CARD_TEXT_COLOURS = { Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK };

	static int cellAt(int x,int y) {
		// -1 marks a cell off the board; the tables below store it as it is, so their users test
		// for t>=0.
		return (x<0 || y<0 || x>=SIZE || y>=SIZE) ? -1 : x+SIZE*y;
	}

	static {
		// A 5x5 board has 4*5-4 = 16 cells on its edge.
		int perimeter[] = new int[16];
		int np = 0;
		for (int c=0; c<CELLS; c++) {
			allCells[c] = c;
			rowNumber[c] = c/SIZE;
			int x = c%SIZE, y = c/SIZE;
			if (x==0 || y==0 || x==SIZE-1 || y==SIZE-1) perimeter[np++] = c;
			int nb[] = new int[8];
			int n = 0;
			for (int d=0; d<8; d++) {
				int t = cellAt(x+DX[d],y+DY[d]);
				nextCellInDirection[d][c] = t;
				if (t>=0) { nb[n++] = t; isAdjacent[c][t] = true; }
			}
			// Corners keep 3 neighbours, other edge cells 5 and inner cells 8.
			onboardNeighbours[c] = java.util.Arrays.copyOf(nb,n);
		}
		onPerimeter = java.util.Arrays.copyOf(perimeter,np);
		for (int a=0; a<CELLS; a++) {
			for (int b=0; b<CELLS; b++) {
				int dx = b%SIZE-a%SIZE, dy = b/SIZE-a/SIZE;
				moveDirection[a][b] = -1;
				nextCell[a][b] = -1;
				middleCell[a][b] = -1;
				// Only pairs on a shared row, column or diagonal get entries; e.g. a=0, b=12
				// (dx=2, dy=2) gives direction 4 (SE), nextCell 18 and middleCell 6.
				if (a==b || !(dx==0 || dy==0 || Math.abs(dx)==Math.abs(dy))) continue;
				int sx = Integer.signum(dx), sy = Integer.signum(dy);
				for (int d=0; d<8; d++) if (DX[d]==sx && DY[d]==sy) moveDirection[a][b] = d;
				nextCell[a][b] = cellAt(b%SIZE+sx,b/SIZE+sy);
				if (Math.max(Math.abs(dx),Math.abs(dy))==2) middleCell[a][b] = cellAt(a%SIZE+sx,a/SIZE+sy);
			}
		}
	}
}
