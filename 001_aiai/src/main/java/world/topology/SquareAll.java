/*
 * Square grid in which each cell links to its eight surrounding cells. The compass constants index
 * the direction array, and named groups select the four orthogonal and the four diagonal moves.
 */
package world.topology;

import aiai.core.world.topology.Direction;

/**
 * Square topology with 8 directions, including diagonals
 */
public class SquareAll extends BaseTopology
{
    public SquareAll()
    {
        // Offsets are (x, y), with y growing northward. The order runs clockwise from NW and must
        // match the constants below.
        directions = new Direction[]{new Direction("NW", -1, 1),
                                     new Direction("N",  0,  1),
                                     new Direction("NE", 1, 1),
                                     new Direction("E",  1,  0),
                                     new Direction("SE",  1,  -1),
                                     new Direction("S",  0,  -1),
                                     new Direction("SW",  -1,  -1),
                                     new Direction("W", -1,  0)};
    }

    public static final int NW = 0;
    public static final int N = 1;
    public static final int NE = 2;
    public static final int E = 3;
    public static final int SE = 4;
    public static final int S = 5;
    public static final int SW = 6;
    public static final int W = 7;

    /**
     * Compass directions
     */
    @Override
    protected void setNamedDirections()
    {
        super.setNamedDirections();
        // These groups are added after the base groups, and each holds four of the eight indexes.
        putNamedDirection("orthogonal", N, E, S, W);
        putNamedDirection("diagonal", NW, NE, SE, SW);
    }

}
