/*
 * Draws a disc for each piece colour at 80 per cent of the smaller cell side. Each disc is stored
 * under its colour key, and a shrunk copy under the same key with an "x" suffix.
 */
package game.hypergrid;

import aiai.core.graphics.DiscImage;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * Draws disc graphics for each piece colour.
 *
 */
public class DiscSkin extends BasePieceSkin
{
    @Override
    public int createGraphics(final Topology top, final int width, final int height, final Map<String,ImageSet> imageSets, 
    		final int numPlayers, final EnumSet<DisplayFlag> flags)
    {
        // Integer maths. A 100 by 80 cell gives 80 * 8 / 10 = 64.
        final int spacing = Math.min(width, height) * 8 / 10;
        
        for (int colour = 0; colour < Hypergrid.PIECE_COLS.length; ++colour)
        {
    		final BufferedImage imgDisc = new DiscImage(spacing, Hypergrid.PIECE_COLS[colour]);
    		final ImageSet imgSetA = new ImageSet(-spacing/2,-spacing/2, 16, imgDisc);
    		imageSets.put(key(colour), imgSetA);
    		
    		// The "x" variant comes from shrimpify with 50 as its argument and keeps the same
    		// centring offsets as the full disc.
    		final ImageSet imgSetB = new ImageSet(-spacing/2,-spacing/2, 16, ImageProcessing.shrimpify(imgDisc, 50));
    		imageSets.put(key(colour)+"x", imgSetB);
        }
        return spacing;
    }
    
    public static String key(final int colour)
    {
        return DiscSkin.class.getSimpleName() + "#" + colour;
    }
}
