/*
 * Builds the anchor disc images for the CantStop game and stores them in the shared image map
 * under the keys from key(). It makes one disc for each of the five colours. Each disc is stored
 * twice: once as is, and once passed through ImageProcessing.shrimpify and stored under the same
 * key with an "x" suffix. Both copies share an origin that centres the disc on its cell, nudged
 * diagonally by that player's offset.
 */
package game.CantStop;

import aiai.core.graphics.Colours;
import aiai.core.graphics.DiscImage;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class AnchorSkin extends BasePieceSkin
    {
    @Override
    public int createGraphics(final Topology t,
                              final int width, final int height,
                              final Map<String,ImageSet> imageSets,
                              final int numPlayers,
                              final EnumSet<DisplayFlag> flags)
        {
        // Sizes of one pixel or less make no images and return 1 at once.
        if (width<=1 || height<=1)
            return 1;

        // Each player's disc is shifted by a tenth or twentieth of the cell width
        final Colours[] agents = new Colours[]{Colours.WHITE,
                                               Colours.COBALT_GREEN,
                                               Colours.RED,
                                               Colours.BLUE_VIOLET,
                                               Colours.BANANA};

        // Offsets by colour index with width 100 are 0, -10, -5, 10 and 5. Player 3's origin is
        // -50-10 = -60 on both axes, so the disc sits up and to the left of the other players'
        // discs.
        final int[] offsets = new int[]{0,-width/10,-width/20,width/10,width/20};
        for (int who=0; who<agents.length; ++who)
            {
            final BufferedImage imgDisc = new DiscImage(width*4/5,agents[who].getColour());
            final ImageSet imgSetA = new ImageSet(-width/2-offsets[who],-height/2-offsets[who],16,imgDisc);
            imageSets.put(key(who),imgSetA);
            // The variant uses the same origin as the plain disc, so the two can be swapped
            // without the disc moving.
            final ImageSet imgSetB = new ImageSet(-width/2-offsets[who],-height/2-offsets[who],16,ImageProcessing.shrimpify(imgDisc,100));
            imageSets.put(key(who)+"x",imgSetB);
            }

        return width;
        }

    /**
     * Gives keys such as "AnchorSkin#3". The variant adds "x" to this key, giving "AnchorSkin#3x".
     */
    public static String key(final int who) { return AnchorSkin.class.getSimpleName()+"#"+who; }
    }
