/*
 * Mirrors the opponent by reflecting each cell's first grid coordinate across the board's width,
 * reusing the inherited search to find the matching move.
 */
package search.test;

import aiai.core.utility.ClassDescription;
import aiai.core.world.topology.Topology;

import java.util.Arrays;

@ClassDescription( desc="Attempts to mirror the opponent's move through reflection in the Y axis if possible; if not, returns a random move.  Good for testing new games." )
public class ReflectX extends Mirror {

    /** Compute the reflected cell  */
    @Override
	protected int newCell(final Topology t, int oldCell) 
    {
        if (oldCell < 0)
            return oldCell;
        else
        {
            final int width = t.dimensions()[0];
            // Copy the coordinates so the topology's own cell position is not changed.
            final int[] coords = Arrays.copyOf(t.getCell(oldCell).gridPos, t.getCell(oldCell).gridPos.length);
            // With width 8, x = 2 becomes 8 - 2 - 1 = 5.
            coords[0] = width - coords[0] - 1;
            return t.calcCellId(coords);
        }
    }

    //-------------------------------------------------------------------------

    @Override
	public String toString() {
        return "Reflection (X axis)";
    }
}
