/*
 * Stacks square levels into a pyramid, each one row and one column smaller than the level below
 * and set half a cell inward, so a cell rests on four cells beneath it. Cell ids run level by
 * level and row-major within each level. cellsAndLevels records where each level starts, and
 * setCoordinates fills an id-to-coordinate table, and calcCellId must agree with that table.
 * setDimensions calls them in that order because the table is sized by cellCount.
 */
package world.topology;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Direction;
import aiai.core.world.topology.Region;

import java.util.Arrays;
import java.util.Map;

/**
 * A square-based pyramidal topology; each level is one cell smaller
 * in each direction than the level below it.
 */
public class SquarePyramidal extends BaseTopology
{

   // Direction offsets are (row, col, level).
   // Indices: 0 NW, 1 N, 2 NE, 3 E, 4 D, 5 DNW, 6 DNE, 7 DSE, 8 DSW,
   //          9 SE, 10 S, 11 SW, 12 W, 13 U, 14 USE, 15 USW, 16 UNW, 17 UNE

   public SquarePyramidal() {
      // D (1,1,-2) lands directly below, two levels down. A cell at (r,c,l) sits at r + l/2, and
      // (r+1,c+1,l-2) sits at r+1 + (l-2)/2, the same spot; U is the reverse. The D and U
      // diagonals move one level to one of the four cells beneath or above.
      directions =
         new Direction [] {
            new Direction("NW", -1, 1, 0),
            new Direction("N", 0, 1, 0),
            new Direction("NE", 1, 1, 0),
            new Direction("E", 1, 0, 0),
            new Direction("D", 1, 1, -2),
            new Direction("DNW", 0, 1, -1),
            new Direction("DNE", 1, 1, -1),
            new Direction("DSE", 1, 0, -1),
            new Direction("DSW", 0, 0, -1),
            new Direction("SE", 1, -1, 0),
            new Direction("S", 0, -1, 0),
            new Direction("SW", -1, -1, 0),
            new Direction("W", -1, 0, 0),
            new Direction("U", -1, -1, 2),
            new Direction("USE", 0, -1, 1),
            new Direction("USW", -1, -1, 1),
            new Direction("UNW", -1, 0, 1),
            new Direction("UNE", 0, 0, 1)
         };
   }

    /**
     * MGL directions
     */
    @Override
    protected void setNamedDirections()
    {
        super.setNamedDirections();        
        // Groups use raw indexes from the table above. Orthogonal is N, E, S, W, and diagonal is
        // NW, NE, SE, SW. Each "not" group holds the other fourteen. Supporting and bottom are the
        // four downward diagonals, supported and top are the four upward ones, and flat is the
        // eight same-level moves.
        putNamedDirection("orthogonal", 1, 3, 10, 12);
        
        putNamedDirection("notOrthogonal", 0, 2, 4, 
                                           5, 6, 7, 8,
                                           9, 11,
                                           13, 14, 15, 16, 17);
        putNamedDirection("diagonal", 0, 2, 9, 11);        
        putNamedDirection("notDiagonal", 1, 3, 4, 
                                         5, 6, 7, 8,
                                         10, 12,
                                         13, 14, 15, 16, 17);        
        putNamedDirection("supported", 14, 15, 16, 17);
        putNamedDirection("supporting", 5, 6, 7, 8);
        putNamedDirection("bottom", 5, 6, 7, 8);
        putNamedDirection("top", 14, 15, 16, 17);
        
        putNamedDirection("flat", 0, 1, 2, 3,
                                   9, 10, 11, 12);
    }
      
    @Override
    protected String generateCellDescription(int cell)
    {
        // -1 stands for a position off the board.
        if (cell == -1)
        {
            return "Off";
        }
        int[] coords = calcCoords(cell);
        // A letter comes from coords[0], a number from coords[1] plus one, and a second letter
        // counts up from 'm' by level, so (2,0,1) gives "c1n".
        return "" + (char)('a' + coords[0]) + (1 + coords[1]) + (char)('m' + coords[2]);
    }

    @Override
    protected void setDimensions(Object mgl)
    {
        Map <String, Object> defaults = mglDefaults();
        int dim = (int) JSONUtilities.findLong(mgl, "size", defaults);
        // Size only seeds the defaults for all three extents, and each can be set separately.
        defaults.put("rows", dim);
        defaults.put("cols", dim);
        defaults.put("lvls", dim);
        
        int rows = (int) JSONUtilities.findLong(mgl, "rows", defaults);
        int cols = (int) JSONUtilities.findLong(mgl, "cols", defaults);
        int lvls = (int) JSONUtilities.findLong(mgl, "lvls", defaults);
        
        parameters.put("rows", rows);
        parameters.put("cols", cols);
        parameters.put("lvls", lvls);
        parameters.put("size", dim);
        
        dimensions = new int[]{rows, cols, lvls};
        cellsAndLevels(rows, cols, lvls);        
        setCoordinates();
    }

    /**
     * Holds one (row, col, level) row per cell id, filled by setCoordinates. calcCoords returns
     * these rows themselves, not copies.
     */
    int[][] cellCoords;

    /**
     * Holds the id of the first cell on each level, set by cellsAndLevels.
     */
    protected int[] levelStarts;

    protected void setCoordinates()
    {
        cellCoords = new int[cellCount][3];
        int cellId = 0;
        int rows = dimensions[0];
        int cols = dimensions[1];
        int lvls = dimensions[2];
        // For size 3, level 0 gets ids 0 to 8, level 1 gets ids 9 to 12 and level 2 gets id 13.
        for (int lvl = 0; lvl < lvls; lvl++)
        {
            int maxRow = rows - lvl;
            int maxCol = cols - lvl;
            for (int row = 0; row < maxRow; row++)
            {
                for (int col = 0; col < maxCol; col++)
                {
                    cellCoords[cellId][0] = row;
                    cellCoords[cellId][1] = col;
                    cellCoords[cellId][2] = lvl;
                    cellId++;
                }
            }
        }
    }

    protected void cellsAndLevels(int rows, int cols, int lvls)
    {
        levelStarts = new int[lvls];
        int count = 0;
        int r = rows;
        int c = cols;
        int levelCells = r * c;
        // The loop stops at the first empty level, so any later levels keep a start of 0 and add
        // no cells.
        for (int level = 0; levelCells > 0 && level < lvls; level++, levelCells = r * c)
        {
            levelStarts[level] = count;
            count += levelCells;
            r--;
            c--;
        }
        cellCount = count;
    }

    @Override
    public int calcCellId(int... coords)
    {
        int row = coords[0];
        int col = coords[1];
        int lvl = coords[2];
        int maxCol = dimensions[1] - lvl;
        // Follows the same layout as setCoordinates. For size 3, (1,0,1) gives 9 + 1*2 + 0 = 11,
        // the id that loop assigns to that cell.
        return levelStarts[lvl] + row * maxCol + col;
    }

    @Override
    public int[] calcCoords(int cellId)
    {
        return cellCoords[cellId];
    }

    @Override
    public boolean inGrid(int... coords)
    {
        int row = coords[0];
        int col = coords[1];
        int lvl = coords[2];
        // Each level is lvl rows and lvl columns short of the base.
        int maxRow = dimensions[0] - lvl;
        int maxCol = dimensions[1] - lvl;
        int maxLvl = dimensions[2];
        if (row < 0 || row >= maxRow || col < 0 || col >= maxCol || lvl < 0 || lvl >= maxLvl)
            return false;
        return true;
    }

    @Override
    protected double[] worldCoords(int[] coords)
    {
        double[] result = new double[coords.length];
        int row = coords[0];
        int col = coords[1];
        int lvl = coords[2];
        // Adding lvl/2 centres a cell over the four cells it rests on. With size 4, (0,0,1) maps
        // to x = -0.75, midway between -1 for (0,0,0) and -0.5 for (1,0,0), and to z = -0.5.
        result[0] = ((row + lvl / 2.0) * 2.0 / dimensions[0]) - 1.0;
        result[1] = ((col + lvl / 2.0) * 2.0 / dimensions[1]) - 1.0;
        result[2] = (lvl * 2.0 / dimensions[2]) - 1.0;
        return result;
    }
    
    @Override
    protected void setRegions()
    {
       super.setRegions();
       int [] zone = new int [cellCount];
       // Each tier ends where the next begins, so the loop stops one short and the topmost level
       // gets no Tier region. zone is reused across tiers, and only its first zi entries are
       // copied.
       for (int tier = 0; tier < levelStarts.length - 1 ; tier++)
       {
          int zi = 0;
          for (int i = levelStarts[tier]; i < levelStarts[tier+1]; i++)
          {
             zone[zi++] = i;
          }
          regions.put ("Tier" + tier, new Region("Tier"+tier, Arrays.copyOf(zone, zi)));
       }
    }

}
