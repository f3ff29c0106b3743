/*
 * Mirrors the opponent by reflecting each cell's second grid coordinate across the board's height,
 * reusing the inherited search to find the matching move.
 */
package search.test;

import aiai.core.utility.ClassDescription;
import aiai.core.world.topology.Topology;

import java.util.Arrays;

@ClassDescription( desc="Attempts to mirror the opponent's move through reflection in the X axis if possible; if not, returns a random move.  Good for testing new games." )
public class ReflectY extends Mirror
{

    /** Compute the reflected cell */
    @Override
	protected int newCell(final Topology t, int oldCell) 
    {
        if (oldCell < 0)
            return oldCell;
        else
        {
            final int height = t.dimensions()[1];
            // Copy the coordinates so the topology's own cell position is not changed.
            final int[] coords = Arrays.copyOf(t.getCell(oldCell).gridPos, t.getCell(oldCell).gridPos.length);
            // With height 6, y = 0 becomes 6 - 0 - 1 = 5.
            coords[1] = height - coords[1] - 1;
            return t.calcCellId(coords);
        }
    }

    // -------------------------------------------------------------------------

    @Override
    public String toString()
    {
        return "Reflection (Y axis)";
    }

}
