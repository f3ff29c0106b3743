/*
 * Fixes a three-player pyramid at 4 by 4 by 4 and ignores the config. It appends 12 extra cells
 * after the 30 board cells for each player's hand and captures. The extra cells are marked dead
 * and named from a fixed table, while board cells keep the pyramid's coordinate names.
 */
package world.topology;

import java.util.HashMap;
import java.util.Map;

/**
 * Version of SquarePyramidal with a fixed size 4 board
 * and an extra group of 12 "reserve" cells for each player's hand and captures.
 */
public class Shibumi extends SquarePyramidal
{
    private static final int DIMENSION = 4; // board size is 4x4x4    
    private static final int PLAYER_COUNT = 3;
    /**
     * 3*3 + 3 = 12: each player has one hand cell plus one capture cell per colour, which matches
     * the 12 names below.
     */
    private static final int RESERVED_CELLS = (PLAYER_COUNT * PLAYER_COUNT) + PLAYER_COUNT;
        
   
    @Override
    protected void setDimensions(Object mgl)
    {
        int rows = DIMENSION;
        int cols = DIMENSION;
        int lvls = DIMENSION;
        dimensions = new int[]{rows, cols, lvls};
        parameters.put("rows", rows);
        parameters.put("cols", cols);
        parameters.put("lvls", lvls);
        parameters.put("size", DIMENSION);
        cellsAndLevels(rows, cols, lvls);
        // 16 + 9 + 4 + 1 = 30 board cells, so the reserved ids are 30 to 41. setCoordinates runs
        // after this increase, so cellCoords also gets rows for the reserved ids, which its loop
        // does not fill.
        cellCount += RESERVED_CELLS;
        setCoordinates();                        
    }

    @Override
    public Map<String, Object> mglDefaults() 
    {        
        return new HashMap<>(); 
    }
    
    @Override
    protected void initDeadCells()
    {
        deadCells = new boolean[cellCount];
        for (int i = cellCount - RESERVED_CELLS; i < cellCount; i++)
            deadCells[i] = true;
    }
    
    
    
    

    @Override
    protected String generateCellDescription(int cell)
    {
        String [] RESERVED_NAMES = new String [] {"WHand", "WCapturesW", "WCapturesB", "WCapturesR",
                                                  "BHand", "BCapturesW", "BCapturesB", "BCapturesR",
                                                  "RHand", "RCapturesW", "RCapturesB", "RCapturesR"};
        
        if (cell >= cellCount - RESERVED_CELLS)
        {
            // The index is the offset from the first reserved id. Cell 30 gives 30 - 42 + 12 = 0,
            // "WHand", and cell 41 gives 11, "RCapturesR".
            return RESERVED_NAMES[cell - cellCount + RESERVED_CELLS];
        }
        return super.generateCellDescription(cell);
}
}
