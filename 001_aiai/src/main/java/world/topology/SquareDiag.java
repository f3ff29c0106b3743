/*
 * Square grid whose cells link only diagonally, through four offsets that the constants index and
 * the "diagonal" group collects.
 */
package world.topology;

import aiai.core.world.topology.Direction;

/**
 * Square topology with only the diagonal directions
 */
public class SquareDiag extends BaseTopology
{
    public SquareDiag()
    {

        // The order runs clockwise from NE and fixes the constant values below.
        directions = new Direction[]{new Direction("NE", 1, 1), 
                                     new Direction("SE", 1, -1),
                                     new Direction("SW", -1, -1),
                                     new Direction("NW", -1, 1)};
    }

    public static final int NE = 0;
    public static final int SE = 1;
    public static final int SW = 2;
    public static final int NW = 3;
        
    @Override
    protected void setNamedDirections()
    {
        super.setNamedDirections();
        putNamedDirection("diagonal", NW, NE, SE, SW);
    }
}
