/*
 * Mirrors the opponent by copying: newCell maps every cell to itself, so the inherited search
 * looks for a move with exactly the opponent's from and to cells.
 */
package search.test;

import aiai.core.utility.ClassDescription;
import aiai.core.world.topology.Topology;

@ClassDescription( desc="Attempts to mirror the opponent's move with an exact copy.  Good for testing new games." )
public class Copy extends Mirror {


    /** Return the same cell, unchanged */
    @Override
	protected int newCell(final Topology t, int oldCell) 
    {
    	return oldCell;
    }

    //-------------------------------------------------------------------------
    
    @Override
	public String toString() {
        return "Copy last move";
    }
}
