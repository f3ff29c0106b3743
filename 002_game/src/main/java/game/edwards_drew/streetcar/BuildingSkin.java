/*
 * Loads building images for four colours at three heights from bundled PNG files named by colour
 * letter and height. Each is scaled into a square whose side grows with height and stored under
 * key(colour, height). A file that fails to load is reported and gets no entry.
 */
package game.edwards_drew.streetcar;

import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.ResourceUtilities;
import aiai.core.world.topology.Topology;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import javax.imageio.ImageIO;

import world.piece.skin.BasePieceSkin;

public class BuildingSkin extends BasePieceSkin {
    @Override
    public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
        // Sizes of 1 or less return 1 without creating any image.
        if (width <= 1 || height <= 1) return 1;
        for (int colour = 1; colour <= 4; ++colour) {
            for (int ht = 1; ht <= 3; ++ht) {
                // The side is width*sqrt(ht/3)*1.25: width 60 gives 75 at height 3 and 43 at
                // height 1.
                processFile(imageSets, colour, ht, COLOUR[colour] + ht + ".png", (int)(width*Math.sqrt(ht/3.0)*1.25));
            }
        }
        return width;
    }

    private static void processFile(Map<String, ImageSet> imageSets, int colour, int height, String filename, int r)
    {
        try
                {
                    URL url = ResourceUtilities.locateResource(BuildingSkin.class, filename);
                    BufferedImage img = ImageIO.read(url);
                    ImageProcessing.awaitLoad(img);
                    // scale and pad to r x r
                    BufferedImage sub = ImageProcessing.scaledImage(img, r, r,
                            ImageProcessing.Fit.TRANSPARENT_PAD);
                    // The scaled image is r by r, so -2r/3 is always the lower offset and wins,
                    // placing two thirds of the building above its position.
                    imageSets.put(key(colour, height), new ImageSet(-sub.getWidth() / 2,
                            Math.min(-2*r/3, -sub.getHeight() / 2),
                            16, sub));
                } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String key(int colour, int height) {
        return BuildingSkin.class.getSimpleName() + "#" + colour + "/" + height;
    }

    private static final String COLOUR[] = new String[]{null, "b", "u", "w", "y"};
}
