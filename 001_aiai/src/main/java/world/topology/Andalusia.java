/*
 * Builds the adjacency table for a square grid where the links leaving a cell depend on the parity
 * of its coordinates. Cells with both coordinates even link in every direction, the other three
 * parity classes keep only fixed direction indices, and every remaining slot holds -1 for no
 * neighbour.
 */
package world.topology;

public class Andalusia extends SquareAll
{
    @Override
    protected void setAdjacencies() {
	adjacencies = new int[cellCount][directions.length];

	for (int cellId = 0; cellId < cellCount; cellId++) {
	    int[] coords = calcCoords(cellId);
	    // the parity of x and y decides which directions leave this cell
	    int pos = coords[0] & 1 | (coords[1] & 1) << 1;
	    switch (pos) {
	    case 0:
		for (int d = 0; d < directions.length; d++)
		    adjacencies[cellId][d] = nextCellInDirn(cellId, directions[d]);
		break;

	    case 1:
		for (int d = 0; d < directions.length; d++) {
		    if (d == 3 || d == 7)
			adjacencies[cellId][d] = nextCellInDirn(cellId, directions[d]);
		    else
			adjacencies[cellId][d] = -1;
		}
		break;

	    case 2:
		for (int d = 0; d < directions.length; d++)
		    if (d == 1 || d == 5)
			adjacencies[cellId][d] = nextCellInDirn(cellId, directions[d]);
		    else
			adjacencies[cellId][d] = -1;
		break;

	    case 3:
		for (int d = 0; d < directions.length; d++)
		    if (d == 2 || d == 0
			|| d == 4 || d == 6)
			adjacencies[cellId][d] = nextCellInDirn(cellId, directions[d]);
		    else
			adjacencies[cellId][d] = -1;
		break;
	    }
	}
    }
}
