package game.nestor.squ;

import aiai.core.graphics.Colours;
import aiai.core.graphics.DiscImage;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * Disc pieces, one colour per player.
 */
public class DiscSkin extends BasePieceSkin {
    //--------------------------------------------------------------------------
    private static final Colours[] COLOURS = new Colours[]{null, Colours.RED, Colours.BLACK};

    /**
     * @param width  the width of a cell in the graphical representation of the topology
     * @param height the height of a cell in the graphical representation of the topology
     * @return the actual size of the piece in a graphical representation
     */
    @Override
    public int createGraphics(final Topology topology, final int width, final int height,  // Size of a topology cell
                              Map<String, ImageSet> imageSets, final int numPlayers, final EnumSet<DisplayFlag> flags)
    {
        // Sizes of 1 or less give degenerate images, so nothing is created and 1 is reported as
        // the piece size.
        if ((width <= 1) || (height <= 1))
            return 1;
        
        // Index 0 is the empty slot with a null colour, so the loop starts at 1 and registers one
        // disc per player.
        for (int who = 1; who < COLOURS.length; ++who) 
        {
            final BufferedImage imgDisc = new DiscImage(width, COLOURS[who].getColour());
            // The offset of half the cell size centres the disc on the cell's position.
            final ImageSet imgSet = new ImageSet(-width/2, -height/2, 16, imgDisc);
            imageSets.put(key(who), imgSet);
        }

        return width;
    }
    
    /**
     * key and extkey build the same form of key, one from a player number and one from a string.
     * Drawables must use this form to find the images.
     */
    public static String key(int who)
    {
        return DiscSkin.class.getSimpleName() + "#" + who;
    }
    
    public static String extkey(String who)
    {
        return DiscSkin.class.getSimpleName() + "#" + who;
    }

}
