/*
 * Builds disc images for every disc colour and registers each under a key built from the colour's
 * enum name. Each is stored at full size and, under the same key with an x suffix, after
 * ImageProcessing.shrimpify with 50.
 */
package game.asmv;

import aiai.core.graphics.DiscImage;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class DiscSkin extends BasePieceSkin
{
    @Override public int createGraphics
    (
            Topology t,
            int width,
            int height,
            Map<String, ImageSet> imageSets,
            int numPlayers,
            EnumSet<DisplayFlag> pieceImageFlags
    )
    {
        // Below 2x2 nothing is registered and 1 is returned.
        if (width > 1 && height > 1)
        {
            // A who of 0 falls to lookup's default, so it rewrites the NULL entries with the same
            // colour.
            for (int who = -2; who <= 3; ++who)
            {
                final BufferedImage imgDisc = new DiscImage(width, DiscColours.lookup(who).rgb);
                final ImageSet imgSetA = new ImageSet(-width/2, -height/2, 16, imgDisc);
                imageSets.put(key(who), imgSetA);

                final ImageSet imgSetB = new ImageSet(
                        -width/2,
                        -height/2,
                        16,
                        ImageProcessing.shrimpify(imgDisc, 50));
                imageSets.put(key(who) + "x", imgSetB);
            }

            return width;
        }
        else
        {
            return 1;
        }
    }

    /**
     * key(1) gives DiscSkin#RED.
     */
    public static String key(final int who)
    {
        return DiscSkin.class.getSimpleName() + "#" + DiscColours.lookup(who);
    }
}
