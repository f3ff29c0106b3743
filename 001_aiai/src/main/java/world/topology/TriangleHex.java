/*
 * Builds a triangular board cut to a hexagon with size cells per side, on a square grid of 2*size
 * columns and rows; init follows Triangle's order but unlinks corner cells instead of a configured
 * dead list.
 */
package world.topology;

import aiai.core.utility.json.JSONUtilities;

import java.util.HashMap;
import java.util.Map;

public class TriangleHex extends Triangle {

	@Override
	public void init(Object resolver, Object mgl) {

		setDimensions(mgl);
		setAdjacencies();
		// Must exist before unlink, which writes to it.
		this.deadCells = new boolean[cellCount];
		// cut off the corners of the grid, leaving a hexagonal board
		for(int r = 0; r < dimensions[0] / 2; r++) {
			for(int c = 0; c < dimensions[0] / 2; c++) {
				if (r + c < (dimensions[0] / 2)) {
					int cell = toCell(c,r,0);
					unlink(cell);
					unlink(cellCount() - 1 - cell);
					if (r + c != (dimensions[0] / 2) - 1) {
						cell = toCell(c,r,1);
						unlink(cell);
						unlink(cellCount() - 1 - cell);
					}
				}
			}
		}
		setCells();
		compactAdjacencies();
		identifyLiveCells();
		setNamedDirections();
	}

	@Override
	protected void setDimensions(Object mgl) {

		Map<String, Object> defaults = mglDefaults();
		int cellsPerSide = (int)JSONUtilities.findLong(mgl, "size",defaults);

		int rows = 2 * cellsPerSide;
		int cols = 2 * cellsPerSide;

		parameters.put("rows",rows);
		parameters.put("cols",cols);
		parameters.put("size",cellsPerSide);

		this.dimensions = new int[] {cols,rows};
		this.cellCount = 2;
		for(int d: dimensions) {
			this.cellCount *= d;
		}

	}
	
	@Override
	public String describeMe() {
		return "Triangular {3,6} topology with hexhex boundary";
	}

	@Override
	public Map<String, Object> mglDefaults() {
		Map<String,Object> defaults = new HashMap<>();
		defaults.put("size", 4);
		defaults.put("rows", 8);
		defaults.put("cols", 8);
		return defaults;
	}

}
