/*
 * Builds and caches the queen images for players 1 and 2. For each player with no cached image, it
 * loads a picture resource, scales it to the cell size with transparent padding, and stores a
 * full-size and a half-size copy in the shared image map. Both copies are stored under the
 * per-player key that the game's drawables use.
 */
package game.st.sterritory;

import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.ResourceUtilities;
import aiai.core.world.piece.PieceSkin;
import aiai.core.world.topology.Topology;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import javax.imageio.ImageIO;

class QueenPiece implements PieceSkin {

    /**
     * Indexed by player number; slot 0 is null, so no image is loaded for index 0.
     */
    private static final String[] FILENAMES = {null, "WHITE CHESS QUEEN.png", "BLACK CHESS QUEEN.png"};

    @Override
    public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
        // Cells of one pixel or less get no images, and 1 is returned in place of the width.
        if (width <= 1 || height <= 1)
            return 1;
        for (int who = 1; who < FILENAMES.length; ++who) {
            String key = key(who);
            if (!imageSets.containsKey(key) && FILENAMES[who] != null) {
                try {
                    URL url = ResourceUtilities.locateResource(QueenPiece.class, FILENAMES[who]);
                    BufferedImage imgBitmap = ImageIO.read(url);
                    ImageProcessing.awaitLoad(imgBitmap);
                    BufferedImage img = ImageProcessing.scaledImage(imgBitmap, width, height, ImageProcessing.Fit.TRANSPARENT_PAD);
                    ImageProcessing.makeTransparent(img);
                    imageSets.put(key, new ImageSet(-width / 2, -height / 2, 16, img));
                    // Minus half the width and height centre each image on its cell; the entry
                    // under the key plus "x" is the same image shrunk by shrimpify with 50.
                    imageSets.put(key + "x", new ImageSet(-width / 2, -height / 2, 16, ImageProcessing.shrimpify(img, 50)));
                } catch (IOException e) {
                    // A failed read only prints the trace, so that player is left with no image
                    // and the loop goes on to the next one.
                    e.printStackTrace();
                }
            }
        }
        return width;
    }

    public static String key(int who) {
        return QueenPiece.class.getSimpleName() + "#" + who;
    }
    @Override
    public String[] displayKeys(Object state) {
        return null;
    }

}
