package aiai.core.graphics.drawable;

/**
 * Pointer to a [skin;index] pair for any given piece
 */
public class DrawableItem
{
    public final int cellId;
    public final String key;
    
    /**
     * The key names an image within a skin, and the cell is where it is drawn.
     */
    public DrawableItem(int cellId, String key)
    {
        this.cellId = cellId;
        this.key  = key;
    }
}
