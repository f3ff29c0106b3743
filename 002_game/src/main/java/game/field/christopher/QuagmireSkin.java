/*
 * Builds a meeple image for each of players 1 and 2 from bundled PNG files, scaled to fit a
 * hexagonal cell. For each player it stores a normal entry and a faded entry under the keys that
 * the game's drawables look up.
 */
package game.field.christopher;

import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.ResourceUtilities;
import aiai.core.world.topology.Topology;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import javax.imageio.ImageIO;

import world.piece.skin.BasePieceSkin;

public class QuagmireSkin extends BasePieceSkin {

    private static final String[] IMAGES;
    
    static {
        // Index 0 stays empty so that indexes match player numbers.
        IMAGES = new String[3];
        IMAGES[1] = "meeple_w.png";
        IMAGES[2] = "meeple_b.png";
    }

    @Override
    public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
        // For a cell 80 by 90, spacing is 80*225/200 = 90, and the images are sized for 90*3/4 =
        // 67.
        int spacing = Math.min(width, height) * 225 / 200;

        for (int idx = 1; idx < IMAGES.length; ++idx) {
            renderForHex(imageSets, (spacing * 3 / 4), idx);
        }

        return spacing;
    }

    private void renderForHex(Map<String, ImageSet> imageSets, int spacing, int idx) {
        // measurement
        double cX = spacing / 2;
        double cY = spacing / Math.sqrt(3);

        try {
            // load and scale
            URL url = ResourceUtilities.locateResource(getClass(), IMAGES[idx]);
            BufferedImage imgBitmap = ImageIO.read(url);
            imgBitmap = ImageProcessing.awaitLoad(imgBitmap);
            ImageProcessing.makeTransparent(imgBitmap);
            // With spacing 67, cX is 33 and cY is about 38.7, so the image is fitted into 66 by
            // 38*3/2 = 57 pixels.
            BufferedImage img = ImageProcessing.scaledImage(imgBitmap, (int) cX * 2, (int) cY * 3 / 2, ImageProcessing.Fit.TRANSPARENT_PAD);

            // location
            imageSets.put(key(idx), new ImageSet(-img.getWidth() / 2, -img.getHeight() / 2, 16, img));

            // faded
            imageSets.put(key(idx) + "x", new ImageSet(-img.getWidth() / 2, -img.getHeight() / 2, 16, ImageProcessing.shrimpify(img, 100)));

        } catch (IOException e) {
            // An image that fails to read is reported, and its keys are left unset.
            e.printStackTrace();
        }
    }

    public static String key(int idx) {
        // Produces keys such as QuagmireSkin#1 for player 1.
        return QuagmireSkin.class.getSimpleName() + "#" + idx;
    }
}
