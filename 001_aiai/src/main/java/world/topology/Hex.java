/*
 * Models a hexagonal grid on the base topology. It defines six neighbour offsets on two sheared
 * axes, ten further offsets for two-step and edge moves, and a mapping into normalized world space
 * that shifts each row by half a cell. It also defines an "orthogonal" group that names all six
 * neighbours.
 */
package world.topology;

import aiai.core.world.topology.Direction;

public class Hex extends BaseTopology
{
    public Hex()
    {
        // Offsets are (x, y) steps. The constants NW to W below are indexes into this array, so
        // its order must stay in step with them.
        directions = new Direction[]{new Direction("NW", -1, 1),
                                     new Direction("NE", 0,  1),
                                     new Direction("E",  1,  0),
                                     new Direction("SE", 1, -1),
                                     new Direction("SW", 0, -1),
                                     new Direction("W", -1,  0)};
    }

    // Hex has some additional predefined directions (offsets).

    public static final int NW = 0;
    public static final int NE = 1;
    public static final int E  = 2;
    public static final int SE = 3;
    public static final int SW = 4;
    public static final int W  = 5;

    @Override
    protected Direction [] extraDirections()
    {
        // Each compass-named entry is a two-step move equal to the sum of two neighbouring
        // offsets, for example N (-1,2) = NW (-1,1) + NE (0,1). Top, bottom, left and right repeat
        // the NE, SW, W and E offsets.
        Direction [] extraDirections = new Direction[] {
        new Direction("top",    0 ,1), 
        new Direction("bottom", 0,-1),
        new Direction("left",  -1, 0),
        new Direction("right",  1, 0),
        new Direction("N",     -1, 2),
        new Direction("ENE",    1, 1),
        new Direction("ESE",    2,-1),
        new Direction("S",      1,-2),
        new Direction("WSW",   -1,-1),
        new Direction("WNW",   -2, 1) };
        return extraDirections;        
    }
    
    @Override
    protected double[] worldCoords(int[] coords)
    {
        double[] result = new double[coords.length];
        // y becomes 2y/height - 1, and x is shifted by half a cell per row before it is scaled by
        // the widest sheared row. With dimensions {5,5}, cell (0,4) gives y = 0.6 and x =
        // (0+2)*2/7.5 - 1, about -0.47.
        result[1] = (coords[1] * 2.0) / dimensions[1] - 1.0;        
        double maxX = dimensions[0] + dimensions[1]*0.5;
        result[0] = (coords[0] + 0.5*coords[1]) * 2.0 / maxX - 1.0;
        return result;
    }
    
    @Override
    protected void setNamedDirections()
    {
        super.setNamedDirections();                 
        putNamedDirection("orthogonal", NW, NE, E, SE, SW, W);
    }
}
