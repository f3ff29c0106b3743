/*
 * Holds an image together with its layer, level and position, and orders such records by layer
 * first and level second so they can be sorted.
 */
package aiai.core.graphics.drawable;

import java.awt.image.BufferedImage;

/**
 * A blob to help sort images
 */
public class ImageStack implements Comparable<ImageStack>
{
    public final BufferedImage image;
    public final int layer;
    public final int level;
    public final int x;
    public final int y;
    
    public ImageStack(
            int lyr, 
            int lvl, 
            BufferedImage img, 
            int xpos, 
            int ypos)
    {
        layer = lyr;
        level = lvl;
        image = img;
        x = xpos;
        y = ypos;
    }
    
    @Override
    public int compareTo(ImageStack o)
    {
        if (o == null)
        {
            return -1;
        }
        
        // Sorting is ascending: layer 1 level 5 against layer 2 level 0 gives -1, so the first
        // record sorts earlier, and level only breaks ties within a layer.
        if (layer != o.layer)
        {
            return layer - o.layer;
        }
        else
        {
            return level - o.level;
        }
    }    
}
