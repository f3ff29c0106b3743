package world.topology;

/**
 * All adjacencies of SquareAll but with certain corner cells removed
 */
public class SquareMinusCorners extends SquareAll
{
    @Override
    public void setAdjacencies()
    {
        super.setAdjacencies();
        
        // Columns index 0, rows index 1, as set by the base class.
        final int COLS = dimensions()[0];
        final int ROWS = dimensions()[1];
        
        for (int i = 0; i < cellCount; i++)
        {
            // Kill (IE remove adjacencies from) any cell in the topology where
            // DX + DY < quarter width, DX and DY being the distances to the nearest edges
            int[] coords = calcCoords(i);
            int r = coords[1];
            int c = coords[0];
            // Distance to the nearest vertical edge; on 8 columns c=0 gives 0 and c=3 gives 3.
            int dx = (int)((COLS-1)/2.0 - Math.abs((COLS-1)/2.0 - c));    
            int dy = (int)((ROWS-1)/2.0 - Math.abs((ROWS-1)/2.0 - r));
            // Threshold uses the column count only; on 8x8 cells with dx+dy below 2 (three per
            // corner) are removed.
            if ((dx + dy) < (COLS/4))
                unlink(i);
        }                
    }    
}
