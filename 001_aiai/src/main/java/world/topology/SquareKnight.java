/*
 * Square grid offering sixteen moves: eight knight leaps, each two steps along one axis and one
 * along the other, followed by the eight neighbouring steps. The constants cover only the leaps,
 * and the neighbours are reached through raw indexes 8 to 15.
 */
package world.topology;

import aiai.core.world.topology.Direction;

/**
 * Square topology with 8 knight moves and the 8 adjacent directions
 */
public class SquareKnight extends BaseTopology
{

    public SquareKnight()
    {
        // Knight leaps must stay at indexes 0 to 7 and neighbours at 8 to 15, because the
        // constants and the named groups rely on those positions.
        directions = new Direction[]{new Direction("NNW", -1, 2),
                                     new Direction("NNE", 1, 2),
                                     new Direction("ENE", 2, 1),
                                     new Direction("ESE", 2, -1),
                                     new Direction("SSE", 1, -2),
                                     new Direction("SSW", -1, -2),
                                     new Direction("WSW", -2, -1),
                                     new Direction("WNW", -2, 1),
                                     new Direction("NW", -1, 1),
                                     new Direction("N", 0, 1),                                     
                                     new Direction("NE", 1, 1),
                                     new Direction("E", 1,  0),
                                     new Direction("SE", 1, -1),
                                     new Direction("S", 0, -1),
                                     new Direction("SW", -1, -1),
                                     new Direction("W", -1,  0)};

    }

    public static final int NNW = 0;
    public static final int NNE = 1;
    public static final int ENE = 2;
    public static final int ESE = 3;
    public static final int SSE = 4;
    public static final int SSW = 5;
    public static final int WSW = 6;
    public static final int WNW = 7;

    @Override
    protected void setNamedDirections()
    {
        super.setNamedDirections();
        // "knight" holds the eight leaps, and the "all" group that follows holds only the eight
        // neighbours, not the leaps.
        putNamedDirection("knight", NNW, NNE, ENE, ESE, SSE, SSW, WSW, WNW);
        // indices 8..15 are NW, N, NE, E, SE, S, SW, W
        putNamedDirection("all", 8, 9, 10, 11, 12, 13, 14, 15);
    }

}
