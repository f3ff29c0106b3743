/*
 * Supplies a cloud image as a piece graphic, loaded once and cached in the given image map under
 * the class's simple name, with a second variant under that name plus x.
 */
package game.st.crosshairs;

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

public final class CloudSkin extends BasePieceSkin {

    @Override
    public int createGraphics(Topology t, int width, int height,
            Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> optimiseForMobile) {
        String key = getClass().getSimpleName();
        if (!imageSets.containsKey(key)) {
            URL url = ResourceUtilities.locateResource(getClass(), "graphics/cloud2.png");
            try {
                BufferedImage imgBitmap = ImageIO.read(url);
                // After being made transparent, the bitmap is scaled to the requested size with
                // transparent padding, and both images are offset by half that size so they are
                // centred on the piece position.
                ImageProcessing.makeTransparent(imgBitmap);
                BufferedImage img = ImageProcessing.scaledImage(imgBitmap, width, height, ImageProcessing.Fit.TRANSPARENT_PAD);
                imageSets.put(key, new ImageSet(-width/2, -height/2, 16, img));
                imageSets.put(key + "x", new ImageSet(-width/2, -height/2, 16, ImageProcessing.shrimpify(img, 50)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return width;
    }

}
