/*
 * Square grid in which each cell links only to the four cells that share an edge with it,
 * collected as the "orthogonal" group.
 */
package world.topology;

import aiai.core.world.topology.Direction;

/**
 * Square topology with 4 orthogonal directions.
 */
public class SquareOrtho extends BaseTopology
{
    public SquareOrtho()
    {
        // Offsets are (x, y), with y growing northward, listed clockwise from N to match the
        // constants below.
        directions = new Direction[]{new Direction("N", 0, 1),
                                     new Direction("E", 1,  0),
                                     new Direction("S", 0, -1),
                                     new Direction("W", -1,  0)};

    }

    public static final int N = 0;
    public static final int E = 1;
    public static final int S = 2;
    public static final int W = 3;
    
    /**
     * Compass directions
     */
    @Override
    protected void setNamedDirections()
    {
        super.setNamedDirections();
        putNamedDirection("orthogonal", N, E, S, W);
    }
    
}
