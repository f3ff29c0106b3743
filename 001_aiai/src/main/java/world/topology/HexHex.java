/*
 * Builds a hexagon-shaped board on the hex grid. A size of n gives a (2n-1)-square rhombus whose
 * two far corners are unlinked. Optional config flags also remove the six corner cells or the
 * centre cell. init stores both flags before delegating to the base init, so they already hold
 * their values for the rest of setup.
 */
package world.topology;

import aiai.core.utility.json.JSONUtilities;

import java.util.Map;

/**
 * A hex-shaped hexagonal topology
 */
public class HexHex extends Hex
{

    private boolean isCornerless;
    private boolean isCentreless;
    
    @Override
    public void init(Object resolver, Object mgl)
    {        
        isCornerless = JSONUtilities.findBoolean(mgl, "cornerless", false);
        isCentreless = JSONUtilities.findBoolean(mgl, "centreless", false);
        super.init(resolver, mgl);
    }
    
    @Override
    protected void setDimensions(Object mgl)
    {        
        Map <String, Object> defaults = mglDefaults();
        int cellsPerSide = (int) JSONUtilities.findLong(mgl, "size", defaults);
        // Size only seeds the defaults, so explicit rows or cols override it. Size 4 gives 7 by 7,
        // which is 49 cells.
        defaults.put("rows", 2 * cellsPerSide - 1);
        defaults.put("cols", 2 * cellsPerSide - 1);
        
        int rows = (int) JSONUtilities.findLong(mgl, "rows", defaults);
        int cols = (int) JSONUtilities.findLong(mgl, "cols", defaults);
        
        parameters.put("rows", rows);
        parameters.put("cols", cols);
        parameters.put("size", cellsPerSide);
        
        dimensions = new int[]{cols, rows};
        cellCount = 1;
        for (int d : dimensions) 
            cellCount *= d;
    }

    @Override
    public void setAdjacencies()
    {
        super.setAdjacencies();
        // A cell keeps its links only when col + row lies in [lower, upper]. For 7 by 7, lower = 3
        // and upper = 9, so (0,0) with sum 0 and (6,6) with sum 12 are cut, while (3,0) with sum 3
        // stays.
        int lower = (dimensions[0] < dimensions[1] ? dimensions[0] : dimensions[1]) / 2;
        int upper = dimensions[0] + dimensions[1] - lower - 2;
        for (int cell = 0; cell < cellCount; cell++)
        {
            int closeness = (cell % dimensions[0]) + (cell / dimensions[0]);
            if (closeness < lower || closeness > upper)
                unlink(cell);
        }
        if (isCornerless)
        {
            for (int cell = 0;cell < cellCount; cell++)
            {                
                int row = cell / dimensions[0];
                int col = cell % dimensions[0];
                int closeness = col + row;                
                boolean isTop = row == dimensions[1] - 1;
                boolean isBot = row == 0;
                boolean isUL = col == 0;
                boolean isLR = col == dimensions[0] - 1;
                boolean isLL = closeness == lower;
                boolean isUR = closeness == upper;
                // Together these tests pick out the hexagon's six corners. On 7 by 7 they are
                // (col,row) (0,6), (3,6), (3,0), (6,0), (0,3) and (6,3).
                boolean isCorner = (isTop && (isUL || isUR));
                isCorner |= isBot && (isLL || isLR);
                isCorner |= isLL && isUL;
                isCorner |= isLR && isUR;
                if (isCorner)
                {
                    System.out.println("Unlinking corner cell " + cell);
                    unlink(cell);
                }            
            }
        }
        // cellCount/2 is the middle cell when both sides are odd, as they are with the size
        // defaults. On 7 by 7, 49/2 = 24, which is row 3, column 3.
        if (isCentreless)
        {
            // remove the centre cell
            unlink(cellCount/2);
        }
    }

}
