package world.topology;

import aiai.core.utility.json.JSONUtilities;

import java.util.Map;

/**
 * Triangular board on the hex grid: from an n by n block of cells it keeps only those whose row
 * plus column is below the width.
 */
public class TriHex extends Hex
{
    @Override
    protected void setDimensions(Object mgl)
    {        
        Map<String, Object> defaults = mglDefaults();
        
        // A special default for this topology
        int cellsPerSide = (int) JSONUtilities.findLong(mgl, "size", defaults);
        // Size seeds both defaults, so explicit rows or cols override it.
        defaults.put("rows", cellsPerSide);
        defaults.put("cols", cellsPerSide);
        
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
        int dim = dimensions[0];
        for (int i = 0; i < cellCount; i++)
        {
            int row = i / dimensions[0];
            int col = i % dimensions[0];
            // Only dimensions[0] sets the cut. On 4 by 4 the kept rows hold 4, 3, 2 and 1 cells,
            // 10 in all.
            if (row + col >= dim)
                unlink(i);
        }
    }
}
