package world.topology;

import aiai.core.utility.json.JSONUtilities;

import java.util.Map;

/**
 * Version of SquareOrtho on a (2n+1)-sized grid in which cells with
 * even row and column are removed
 */
public class SquareBounded extends SquareOrtho
{
    @Override
    protected void setDimensions(Object mgl)
    {        
        Map<String, Object> defaults = mglDefaults();
        int size = (int) JSONUtilities.findLong(mgl, "size", defaults);       
        defaults.put("rows", size);
        defaults.put("cols", size);
        // Each requested unit becomes two grid lines plus one; size 3 gives 7x7.
        int rows = 1 + 2*(int) JSONUtilities.findLong(mgl, "rows", defaults);
        int cols = 1 + 2*(int) JSONUtilities.findLong(mgl, "cols", defaults);
        parameters.put("rows", rows);
        parameters.put("cols", cols);
        parameters.put("size", size);
        // Stored as {cols, rows} for the base class's calcCoords.
        dimensions = new int[]{cols, rows};
        cellCount = 1;
        for (int d : dimensions)
            cellCount *= d;
    }

    @Override
    public void setAdjacencies()
    {
        super.setAdjacencies();
        for (int i = 0; i < cellCount; i++)
        {
            int[] coords = calcCoords(i);
            int r = coords[1];
            int c = coords[0];            
            // Removes cells at even row and even column; for size 1 (3x3) cells 0, 2, 6 and 8 go.
            if ((r & 1) == 0 && (c & 1) == 0)
            {
                // cells with even row and column are not part of the board
                unlink(i);
            }
        }
    }
}
