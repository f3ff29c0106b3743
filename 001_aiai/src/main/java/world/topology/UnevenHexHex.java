/*
 * Builds a hexagonal board with possibly unequal sides from a rectangular hex grid sized by three
 * side lengths, unlinking two opposite corners and optionally the centre.
 */
package world.topology;

import aiai.core.utility.json.JSONUtilities;

import java.util.Arrays;

public class UnevenHexHex extends Hex {

	private boolean isCentreless;
	private int[] sides;
	
	@Override
	public void init(Object resolver, Object mgl) {
		// Both fields are set before super.init so they are in place for the overrides below;
		// sides needs at least three entries.
		this.isCentreless = JSONUtilities.findBoolean(mgl,"centreless",false);
		sides = JSONUtilities.findIntArray(mgl,"sides");
		System.out.println("Uneven HexHex. Sides: " + Arrays.toString(sides));
		super.init(resolver, mgl);
	}

	@Override
	protected void setDimensions(Object mgl) {
		// The grid is (sides[0] + sides[1] - 1) wide and
		// (sides[1] + sides[2] - 1) high.
		int hside = sides[0] + sides[1] - 1;
		int vside = sides[1] + sides[2] - 1;
		
		parameters.put("rows",vside);
		parameters.put("cols",hside);
		// sides {3,4,5} gives 6 columns, 8 rows, size (8+1)/2 = 4 and 48 cells, one per position.
		parameters.put("size",(Math.max(hside, vside) + 1) / 2);

		this.dimensions = new int[] {hside,vside};
		
		this.cellCount = 1;
		for(int d: dimensions) {
			this.cellCount *= d;
		}

	}

	@Override
	public void setAdjacencies() {
		super.setAdjacencies();
		// unlink the corner cells that lie outside the hexagon
		for(int row = 0; row < sides[1];row++) {
			// With sides[1] = 3 this removes ids 0, 1 and the first of row 1, with their mirrors
			// counted back from the last id; centreless boards also lose id cellCount/2.
			for(int col = 0; col + row + 1 < sides[1]; col++) {
				int cell = col + row*dimensions[0];
				unlink(cell);
				unlink((dimensions[0] * dimensions[1]) - cell - 1);
			}
		}
		// remove the centre cell
		if (isCentreless) unlink(cellCount / 2);
	}

}
