/*
 * Defines the play grid: three 4×4 layers making 48 cells, four compass directions with their
 * opposites, and a short text name for each cell.
 */
package game.hayward.ttykm;

import aiai.core.world.topology.Direction;

import world.topology.BaseTopology;

public class TimeTopology extends BaseTopology
{
    public final static int N = 0;
    public final static int E = 1;
    public final static int S = 2;
    public final static int W = 3;

    /**
     * Opposite of each direction by index: N and S, E and W.
     */
    private static final int[] OPPOSITES = new int[]
            {
                S, W, N, E
            };

    private static final String[] ZNAMES = new String[]
            {
                "-", "=", "+",
            };

    public TimeTopology() {
        directions = new Direction[]
        {
            new Direction("N", 0, 1, 0),    //  Direction 0
            new Direction("E", 1, 0, 0),    //  Direction 1
            new Direction("S", 0, -1, 0),   //  Direction 2
            new Direction("W", -1, 0, 0),   //  Direction 3
        };

    }

    @Override
    public int opp(int direction) {
        return OPPOSITES[direction];
    }

    @Override
    protected void setNamedDirections() {
        super.setNamedDirections();
        putNamedDirection("orthogonal", N, E, S, W);
    }

    @Override
    protected void setDimensions(Object mgl) {
        // The shape is fixed regardless of the configuration argument; cellCount is the product of
        // the dimensions, 4 × 4 × 3 = 48.
        parameters.put("rows", 4);
        parameters.put("cols", 4);
        parameters.put("size", 3);
        dimensions = new int[]
        {
            4, 4, 3
        };
        cellCount = 1;
        for (int d : dimensions)
            cellCount *= d;
    }

    @Override
    protected String generateCellDescription(int cell) {
        // Layer symbol followed by the 1-based position within the layer: cell 21 is in layer 1 at
        // position 6, giving "=6".
        return ZNAMES[cell / 16] + (1 + cell % 16);
    }
}
