/*
 * Builds the piece images for both players from two bundled PNG files and stores them in the
 * shared image map under string keys. Board drawing looks pieces up by player and piece kind
 * through key.
 */
package game.brady.boop;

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

public class CatSkin extends BasePieceSkin
{
    @Override
    public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers,
                              EnumSet<DisplayFlag> flags)
    {
        // Sizes of one pixel or less skip loading and report 1 instead of the width.
        if (width <= 1 || height <= 1) return 1;
        processFile(imageSets, 1, "orange_cat.png", width);
        processFile(imageSets, 2, "grey_cat.png", width);
        return width;
    }

    private static void processFile(Map<String, ImageSet> imageSets, int who, String filename, int size)
    {
        try
        {
            URL url = ResourceUtilities.locateResource(CatSkin.class, filename);
            BufferedImage img = ImageIO.read(url);
            ImageProcessing.awaitLoad(img);
            BufferedImage sub = ImageProcessing.scaledImage(img, size, size, ImageProcessing.Fit.TRANSPARENT_PAD);
            // The full-size image is the adult cat; the negative half-size offsets centre it on
            // the cell.
            imageSets.put(key(who, true), new ImageSet(-sub.getWidth() / 2, -sub.getHeight() / 2, 16, sub));
            // Kittens reuse the same picture at 7/10 of the size, e.g. 70 pixels for width 100,
            // passed through mirrorV.
            sub = ImageProcessing.scaledImage(img, size * 7 / 10, size * 7 / 10, ImageProcessing.Fit.TRANSPARENT_PAD);
            sub = ImageProcessing.mirrorV(sub);
            imageSets.put(key(who, false), new ImageSet(-sub.getWidth() / 2, -sub.getHeight() / 2, 16, sub));
        }
        catch (Exception e)
        {
            // A failed load is only printed, so that player's entries stay missing from the map.
            e.printStackTrace();
        }
    }

    public static String key(int who, boolean isCat)
    {
        // For example key(2, false) gives "CatSkin#2/kitten".
        return CatSkin.class.getSimpleName() + "#" + who + (isCat ? "/cat" : "/kitten");
    }
}
