/*
 * Builds a board of triangular cells, an upright and an inverted triangle at each column and row
 * position, and serves it through the Topology interface. init reads the size and an optional dead
 * cell list from the configuration. It fills every cell's six-slot adjacency row and its radial
 * lines, and unlinks the dead cells. It then builds the Cell objects, the compacted neighbour
 * lists, the live cell list and the named direction sets, in that order. A cell has edges in only
 * three of the six directions, chosen by its orientation, and the other slots hold -1. The
 * accessors hand out these arrays themselves.
 */
package world.topology;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Cell;
import aiai.core.world.topology.Direction;
import aiai.core.world.topology.NamedDirections;
import aiai.core.world.topology.Region;
import aiai.core.world.topology.Topology;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Triangle implements Topology {

	/**
	 * Cell objects by cell id, filled by setCells.
	 */
	protected Cell[] cells;
	/**
	 * Set by unlink; a dead cell keeps its id and its slot in every array but loses all its links.
	 */
	boolean[] deadCells;
	protected int[] liveCells;
	/**
	 * {cols, rows}; cellCount is twice their product because each position holds two cells.
	 */
	protected int[] dimensions;
	protected final Map<String,Cell> namedCells = new HashMap<>();
	/**
	 * adjacencies[cell][d] is the id reached in direction d, or -1 where the orientation has no
	 * edge that way, the step leaves the grid, or either cell is dead.
	 */
	protected int[][] adjacencies;
	/**
	 * radials[cell][i] lists, nearest first, the cells reached by stepping repeatedly along the
	 * direction pair RADIALS[i].
	 */
	protected int[][][] radials;
	/**
	 * neighbours[cell] keeps the non-negative entries of adjacencies[cell] in direction order, and
	 * validDirections[cell] keeps their direction indices, so the two arrays line up position by
	 * position.
	 */
	protected int[][] neighbours;
	protected final Map<String,Object> parameters = new HashMap<>();
	protected int cellCount;

	protected final Map<String,NamedDirections> namedDirections = new HashMap<>();
	protected final Map<String,Region> regions = new HashMap<>();

	protected int[][] validDirections;

	// The Direction object list defines the directions.
	public Direction[] directions = null;

	public Triangle() {
		this.directions = new Direction[] {
			new Direction("NW", -1, 0,1),
			new Direction("N", 0, 1,-1),
			new Direction("NE", 0, 0,1),
			new Direction("SE", 1, 0,-1),
			new Direction("S", 0, -1,1),
			new Direction("SW", 0, 0,-1),
		};
	}

	// Each triangular cell is represented by a three-value coordinate grid position:
	// [col,row,orientation]
	// where orientation = 0 or 1, being "upright" (pointing up) or "inverted" (pointing down) respectively.
	private static final int NW = 0;
	private static final int N = 1;
	private static final int NE = 2;
	private static final int SE = 3;
	private static final int S = 4;
	private static final int SW = 5;
	
	protected static final int Up = 0;
	protected static final int Down = 1;
	private static final int[] ORIENTATIONS = new int[] {Up,Down};
	/**
	 * Each pair holds one direction in which an upright cell can have an edge and one in which an
	 * inverted cell can, so a ray alternates orientation at every step; {NW,N} moves NW from
	 * upright cells and N from inverted ones.
	 */
	private static final int[][] RADIALS = {
			{NW,N},
			{NE,SE},
			{NE,N},
			{SE,S},
			{NW,SW},
			{SW,S}
	};
	
	private static final String[] DIRN_NAMES = {
			"NW","N","NE","SE","S","SW"
	};

	@Override
	public void init(Object resolver, Object mgl) {
		
		// Must come first because it sets cellCount, which sizes deadCells and the adjacency
		// table.
		setDimensions(mgl);
	
		deadCells = new boolean[cellCount];
		int[] dead = JSONUtilities.findIntArray(mgl,"deadCells");
		System.out.println("Triangle found the following dead cells: " + Arrays.toString(dead));
		// Dead cells are unlinked only once the full table exists, since unlink also clears each
		// neighbour's link back to the dead cell.
		setAdjacencies();
		if (dead != null) {
			for(int d : dead) {		
				unlink(d);
			}
		}
		// setCells follows the unlinking so each Cell is built with its final dead flag and its
		// trimmed adjacency row.
		setCells();
		compactAdjacencies();
		identifyLiveCells();
		setNamedDirections();
	}

	protected void identifyLiveCells() {
		int[] temp = new int[deadCells.length];
		int count = 0;
		for(int cell = 0; cell < deadCells.length; cell++) {
			if (!deadCells[cell]) {
				temp[count++] = cell;
			}
		}
		// Trims the scratch array to the live count, keeping ids in ascending order.
		liveCells = Arrays.copyOf(temp, count);
	}
	
	/**
	 * Marks the cell dead and sets to -1 both its own links and any entry in a neighbour's row
	 * that points back at it. An id outside 0 to cellCount-1 throws
	 * ArrayIndexOutOfBoundsException; unlinking a cell twice only sets the flag again, as its row
	 * is already all -1.
	 */
	protected void unlink(int cellId) {
		deadCells[cellId] = true;

		// search the adjacency list for links to other cells
		// and clear them
		for(int d = 0; d < numDirections(); d++) {
			int temp = adjacencies[cellId][d];
			if (temp >= 0) {
				// found one
				adjacencies[cellId][d] = -1;
				// also clear the neighbour's links back to this cell
				for(int od = 0; od < numDirections(); od++) {
					// Every direction of the neighbour is scanned, not only the opposite one.
					if (adjacencies[temp][od] == cellId) {
						adjacencies[temp][od] = -1;
					}
				}
			}
		}
	}

	/**
	 * Example: in a 3-column grid the upright cell 2 at (1,0) has the row {1,-1,3,-1,-1,-1}, which
	 * becomes neighbours {1,3} and validDirections {0,2}.
	 */
	protected void compactAdjacencies() {
		neighbours = new int[adjacencies.length][];
		for(int cell = 0; cell < adjacencies.length; cell++) {
			int[] ncells = new int[adjacencies[cell].length];
			int count = 0;
			for(int n : adjacencies[cell]) {
				if (n >= 0) {
					ncells[count++] = n;
				}
			}
			neighbours[cell] = Arrays.copyOf(ncells, count);
		}
		validDirections = new int[adjacencies.length][];
		for(int cell = 0; cell < adjacencies.length; cell++) {
			int[] dirns = new int[adjacencies[cell].length];
			int count = 0;
			// note that this trucks out directions in the order of directions
			for(int i = 0; i < adjacencies[cell].length; i++) {
				if (adjacencies[cell][i] >= 0) {
					dirns[count++] = i;
				}
			}
			validDirections[cell] = Arrays.copyOf(dirns, count);
		}
	}

	/**
	 * Creates a Cell for every grid position and orientation, with its label, adjacency row, grid
	 * position {col,row,orientation} and dead flag, and indexes it by label in namedCells for
	 * descriptionToCell.
	 */
	protected void setCells() {
		this.cells = new Cell[adjacencies.length];
		int ROWS = dimensions[1];
		int COLS = dimensions[0];
		String[] oNames = {"U","D"};
		for(int row = 0; row < ROWS; row++) {
			for(int col = 0; col < COLS; col++) {
				for(int orientation : ORIENTATIONS) {
					int cell = toCell(col,row,orientation);
					cells[cell] = new Cell(cell,
											generateCellDescription(col,row,oNames[orientation]),
											adjacencies[cell],
											null,
											new int[] {col,row,orientation},
											null,
											deadCells[cell] , null);
				}
			}
		}
		// A null slot is only reported; dead cells are still stored and named.
		int count = 0;
		for(Cell c : cells) {
			if (c == null) {
				System.out.println("Null cell found at index " + count);
			} else {
				namedCells.put(c.label, c);
			}
			count++;
		}
	}

	/**
	 * Columns 0 to 25 give one letter, later columns two, and rows count from 1: col 2, row 0, "U"
	 * gives "c1U", while col 27 gives 'a' + 27/26 - 1 = 'a' then 'a' + 27%26 = 'b', so "ab1U".
	 */
	protected String generateCellDescription(int col, int row, String orientation) {

		if (col < 26) {
			return "" + ((char) ('a' + col)) + (1 + row) + orientation;

		} else {
			return "" + ((char) ('a' + (col / 26) - 1)) + (char) ('a' + col % 26) + (1 + row) + orientation;

		}
	}

	/**
	 * Packs {col,row,orientation} as (cols*row + col)*2 + orientation, so the two cells at one
	 * position have consecutive ids: in a 3-column grid (1,0,0) is 2 and (1,0,1) is 3. Null
	 * coordinates or a column or row outside the grid give -1; the orientation is not checked.
	 */
	protected int toCell(int... coords) {
		if (coords == null) return -1;
		int ROWS = dimensions[1];
		int COLS = dimensions[0];
		if (coords[0] < 0 || coords[1] < 0 || coords[0] >= COLS || coords[1] >= ROWS) return -1;
		return ((COLS * coords[1] + coords[0]) * 2) + coords[2];
	}

	/**
	 * Fills all six slots of every cell; where nextGridPos returns null, toCell turns it into -1.
	 */
	protected void setAdjacencies() {
		adjacencies = new int[cellCount][numDirections()];

		int ROWS = dimensions[1];
		int COLS = dimensions[0];

		for(int row = 0; row < ROWS; row++) {
			for(int col = 0; col < COLS; col++) {
				for(int orientation : ORIENTATIONS) {
					int cell = toCell(col,row,orientation);

					for (int dirn=0;dirn < numDirections();dirn++) {
						int[] nextGridPos = nextGridPos(new int[] {col,row,orientation},dirn);
						int nextCell = toCell(nextGridPos);
						adjacencies[cell][dirn] = nextCell;
					}		
				}
			}
		}

		// the radials, each following a pair of alternating directions
		int MAX = Math.max(dimensions[0], dimensions[1]) * 2;
		radials = new int[cellCount][numDirections()][];
		for(int cell = 0; cell < cellCount; cell++) {
			for(int d = 0; d < numDirections(); d++) {
				int[] r = RADIALS[d];
				if (r == null) continue;
				// A ray along a row or column visits at most 2*cols-1 or 2*rows-1 cells and the
				// slanted rays fewer, so MAX, twice the larger dimension, always has room.
				int[] ray = new int[MAX];
				int count = 0;
				// At most one slot of the pair can be non-negative for a given cell, so max picks
				// the real step, or -1 once the ray leaves the grid.
				int ncell = Math.max(adjacencies[cell][r[0]], adjacencies[cell][r[1]]);
				while (ncell >= 0) {
					ray[count++] = ncell;
					int ncell1 = Math.max(adjacencies[ncell][r[0]], adjacencies[ncell][r[1]]);
					ncell = ncell1;
				}
				radials[cell][d] = Arrays.copyOf(ray, count);
			}
		}
	}

	// Returns the grid position of the neighbour in the given direction,
	// or null if the cell has no edge in that direction.
	public static int[] nextGridPos(int[] coords, int dirn) {
		int col = coords[0];
		int row = coords[1];
		int orientation = coords[2];

		// Opposite moves undo each other: upright (2,1,0) going S reaches inverted (2,0,1), whose
		// N move returns to (2,1,0).
		if (orientation == 0) {
			// 	upright
			switch (dirn) {
			case NW :
				return new int[] {col-1,row,1};
			case N : 
				return null;
			case NE :
				return new int[] {col,row,1};
			case SE : 
				return null;
			case S : 
				return new int[] {col,row-1,1};
			case SW : 
				return null;
			}
		} else {
			// inverted
			switch (dirn) {
			case NW :
				return null;
			case N : 
				return new int[] {col,row+1,0};
			case NE :
				return null;
			case SE :
				return new int[] {col+1,row,0};
			case S :
				return null;
			case SW :
				return new int[] {col,row,0};
			}
		}


		// Also reached for a direction outside 0 to 5.
		return null;
	}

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
		this.cellCount = 2;
		for(int d: dimensions) {
			this.cellCount *= d;
		}

	}

	@Override
	public String describeMe() {
		return "Triangular {3,6} topology";
	}

	@Override
	public Map<String, Object> mglDefaults() {
		Map<String,Object> defaults = new HashMap<>();
		defaults.put("size", 6);
		defaults.put("rows", "@size");
		defaults.put("cols", "@size");
		return defaults;
	}

	@Override
	public int numDirections() {
		return 6;
	}

	@Override
	public String directionName(int direction) {
		return DIRN_NAMES[direction];
	}

	/**
	 * OPP[d] is the direction that undoes a step in direction d: NW with SE, N with S, NE with SW.
	 */
	private static final int[] OPP = new int [] {
			SE,S,SW,NW,N,NE
	};
	
	@Override
	public int opp(int direction) {
		return OPP[direction];
	}

	@Override
	public NamedDirections findDirections(String name) {
		return namedDirections.get(name);
	}

	@Override
	public Map<String, Region> namedRegions() {
		// No regions are built, so both region lookups return null.
		return null;
	}

	@Override
	public Region findRegion(String name) {
		return null;
	}

	@Override
	public Map<String, Object> parameters() {
		return parameters;
	}

	@Override
	public int[][] adjacencies() {
		return adjacencies;
	}

	@Override
	public int[][] neighbours() {
		return neighbours;
	}

	@Override
	public int[][][] radials() {
		return radials;
	}

	@Override
	public int[][] validDirections() {
		return validDirections;
	}

	@Override
	public int cellCount() {
		return cellCount;
	}

	@Override
	public String cellToDescription(int cell) {
		// "Off" covers ids outside the array, empty slots and dead cells alike.
		if (cell >= 0 && cell < cells.length && cells[cell] != null && !cells[cell].isDead) {
			return cells[cell].label;
		} else {
			return "Off";
		}
	}

	@Override
	public Cell descriptionToCell(String cellName) {
		return namedCells.get(cellName);
	}

	@Override
	public Cell getCell(int cellId) {
		return cells[cellId];
	}

	@Override
	public int calcCellId(int... coords) {
		// Needs at least three coordinates: column, row and orientation.
		return toCell(coords[0],coords[1],coords[2]);
	}

	@Override
	public int[] dimensions() {
		return dimensions;
	}

	@Override
	public boolean[] deadCells() {
		return deadCells;
	}

	@Override
	public int maxPossibleLine(int cell, int... dirns) {
		// Length of the longest radial among the given indices; a null ray counts as 0, and with
		// no indices given the result stays Integer.MIN_VALUE.
		int max = Integer.MIN_VALUE;
		for(int d : dirns) {
			max = Math.max(max, radials[cell][d] == null ? 0 : radials[cell][d].length);
		}
		return max;
	}

	@Override
	public boolean onBoard(int... coords) {
		// Off-grid coordinates give -1 and so false before cells is indexed.
		int cell = calcCellId(coords);
		if (cell == -1) return false;
		return !cells[cell].isDead;
	}

	public int cellOrientation(int cell) {
		int[] coords = cells[cell].gridPos;
		return coords[2] == 0 ? 0 : 1;
	}

	protected void putNamedDirection(String name, int... dirns) {
		// The set keeps its own copy of the indices, so later changes to the caller's array do not
		// reach it.
		namedDirections.put(name,new NamedDirections(name,Arrays.copyOf(dirns, dirns.length)));	
	}

	/**
	 * Each direction name maps to a set holding only its own index, taken from its position in
	 * directions; "all" and "flat" both hold every index from 0 to 5.
	 */
	protected void setNamedDirections() {
		for(int i = 0; i < directions.length; i++) {
			putNamedDirection(directions[i].name,i);
		}
		int[] ds = new int[numDirections()];
		for(int i = 0; i < ds.length; i++) {
			ds[i] = i;
		}
		putNamedDirection("all",ds);
		putNamedDirection("flat",ds);
	}
	
	@Override
	public int[] liveCells() {
		return liveCells;
	}
}
