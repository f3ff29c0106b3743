/*
 * Builds disc images in dark grey, red and blue for agents 0 to 2 and stores two image sets for
 * each in the shared map: the plain disc and a copy from ImageProcessing.shrimpify. The key method
 * builds the map keys for these sets.
 */
package game.Kensington;

import aiai.core.graphics.DiscImage;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class KPieceSkin extends BasePieceSkin
{
    @Override
    public int createGraphics(
        Topology t,
        int width, int height,
        Map<String, ImageSet> imageSets,
        int numPlayers,
        EnumSet<DisplayFlag> flags
    ) {
        // For a width or height of 1 or less, no images are added and 1 is returned.
        if (width <= 1 || height <= 1)
            return 1;

        Color[] agents = new Color[] { Color.DARK_GRAY, Color.RED, Color.BLUE };
        for (int who = 0; who < agents.length; ++who) {
            BufferedImage imgDisc = new DiscImage(width, agents[who]);
            ImageSet imgSetA = new ImageSet(-width / 2, -height / 2, 16, imgDisc);
            imageSets.put(key(who), imgSetA);
            ImageSet imgSetB = new ImageSet(-width/2, -height/2, 16, ImageProcessing.shrimpify(imgDisc, 50));
            // The second set uses the same key with "x" appended, for example "KPieceSkin#1x" for
            // the red disc.
            imageSets.put(key(who) + "x", imgSetB);
        }
        return width;
    }

    public static String key(int who) {
        return KPieceSkin.class.getSimpleName() + "#" + who;
    }
}
