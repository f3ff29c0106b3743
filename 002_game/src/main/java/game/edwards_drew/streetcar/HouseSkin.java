/*
 * Loads one house image for each colour 1-4 from bundled PNG files, scales and pads each to a
 * square of nine tenths the cell width, and stores it under key(colour) centred on its position. A
 * file that fails to load is reported and skipped.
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

public class HouseSkin extends BasePieceSkin {
    @Override
    public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
        // Sizes of 1 or less return 1 and no images are made.
        if (width <= 1 || height <= 1) return 1;
        // Width 60 gives a 54-pixel square.
        processFile(imageSets, 1,"bh.png", width*9/10);
        processFile(imageSets, 2,"uh.png", width*9/10);
        processFile(imageSets, 3,"wh.png", width*9/10);
        processFile(imageSets, 4,"yh.png", width*9/10);
        return width;
    }

    private static void processFile(Map<String, ImageSet> imageSets, int who, String filename, int r)
    {
        try
        {
            URL url = ResourceUtilities.locateResource(HouseSkin.class, filename);
            BufferedImage img = ImageIO.read(url);
            ImageProcessing.awaitLoad(img);
            // scale and pad to r x r
            BufferedImage sub = ImageProcessing.scaledImage(img, r, r,
                ImageProcessing.Fit.TRANSPARENT_PAD);
            // Offsets of minus half each side put the image centre on the position.
            imageSets.put(key(who), new ImageSet( -sub.getWidth() / 2, -sub.getHeight() / 2,
                16, sub));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String key(int colour) {
        return HouseSkin.class.getSimpleName() + "#" + colour;
    }
}
