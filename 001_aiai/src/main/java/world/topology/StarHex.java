package world.topology;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Region;

import java.util.Map;

/**
 * Builds a six-pointed star on the hex grid. A size of n gives a (4n+1)-square rhombus from which
 * six corner blocks are unlinked, leaving a central hexagon with a triangular arm on each side.
 * setRegions then gathers the live cells of each arm into a named region, using bands of rows,
 * columns or row+column sums.
 */
public class StarHex extends Hex
{

    // A StarHex is a hex board with six arms stuck on

    @Override
    protected void setDimensions(Object mgl)
    {        
        Map<String, Object> defaults = mglDefaults();
        int cellsPerSide = (int) JSONUtilities.findLong(mgl, "size", defaults);
        // Size only seeds the defaults, so size 2 gives a 9 by 9 grid unless rows or cols are
        // given.
        defaults.put("rows", 4 * cellsPerSide + 1);
        defaults.put("cols", 4 * cellsPerSide + 1);
        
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

    @Override protected void setRegions()
    {
      super.setRegions();
      Region [] arms = new Region[6];

      String [] armNames = new String[] { "armS",  "armSW", "armNW", "armN", "armNE", "armSE" };

      for (int r = 0; r < 6; r++)
         arms[r] = new Region(armNames[r]);

      // Dead cells are left out of the arms
      int rows = dimensions[1];
      int cols = dimensions[0];
      // dim is the arm depth, taken from the width: 9/4 = 2 for size 2.
      int dim = dimensions[0]/4;
      for (int cellId = 0; cellId < cellCount; cellId++)
      {
         if (deadCells[cellId]) continue;
         int r = cellId / dimensions[0];
         int c = cellId % dimensions[0];
         // armS takes the first dim rows, armNW the first dim columns, armN the last dim rows and
         // armSE the last dim columns. armSW and armNE take the low and high ends of the
         // row+column sum.
         if (r < dim)
         {
            arms[0].add(cellId);
         }
         if (r + c < 3*dim)
         {
            arms[1].add(cellId);
         }
         if (c < dim)
         {
            arms[2].add(cellId);
         }
         if (r >= rows - dim)
         {
            arms[3].add(cellId);
         }
         if ((r + c) > rows+cols - 2 - 3*dim)
         {
            arms[4].add(cellId);
         }
         if (c >= cols - dim)
         {
            arms[5].add(cellId);
         }
      }
      for (int r = 0; r < 6; r++)
      {
         regions.put(arms[r].name, arms[r]);
      }
    

    }

    @Override
    public void setAdjacencies()
    {
        super.setAdjacencies();
        int rows = dimensions[1];
        int cols = dimensions[0];

        int dim = dimensions[0] / 4;
        for (int i = 0; i < cellCount; i++)
        {
            int r = i / dimensions[0];
            int c = i % dimensions[0];
            // Each test cuts one corner block. On 9 by 9 with dim 2, row 0 keeps only column 6 and
            // row 1 keeps columns 5 and 6, forming the tip of the arm that armS collects.
            if ((r < dim && (c + r) < 3*dim) 
            || (r < dim && c >= cols - dim)
            || (r >= rows - dim  && c < dim)
            || ((r + c) < 3*dim && c < dim)
            || (r >= rows - dim && (r - rows + c) >= dim)
            || (c >= cols - dim && (c - cols + r) >= dim))
               unlink(i);
        }
    }
}
