package game.edwards_drew.streetcar;

import world.topology.ExtendedHexHex;

public class StreetcarTopology extends ExtendedHexHex {

	@Override
	public void setAdjacencies() {	
		// Unlink the corner cells so the rectangular grid forms a hexagonal board. Both arrays
		// assume 11 columns.
		super.setAdjacencies();
		
		// cells to unlink per column, counted from the first row
		final int B_ULINK[] = new int[] {
				7, 6, 5, 0, 0, 0, 0, 0, 0, 0, 0
		};
		// cells to unlink per column, counted back from the last row
		final int T_ULINK[] = new int[] {
				0, 0, 0, 0, 0, 0, 0, 0, 5, 6, 7
		};
		for (int column = 0; column < dimensions[0]; column++) {
			for (int row = 0; row < B_ULINK[column]; row++) {
				unlink(row * dimensions[0] + column);
			}
			// Rows are counted from dimensions[1] back, so for column 10 the top 7 rows are
			// removed.
			for (int row = dimensions[1] - T_ULINK[column]; row < dimensions[1]; row++) {
				unlink(row * dimensions[0] + column);
			}
		}
	}

}
