/*
 * Supplies the priest's image for each player colour. Index 0 is null, so only players 1 and 2 get
 * images, registered as "HighPriest#1" and "HighPriest#2" plus shrunken "x" variants. This matches
 * the key GeniusLociGame.drawables builds from the mover. Load failures are printed, and that
 * player's image is skipped.
 */
package game.st.geniusloci.img;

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

import world.piece.skin.FilePieceSkin;

public class HighPriest extends FilePieceSkin
{
    /**
     * The array index is the player number.
     */
    final String[] filenames = new String[]{null, "priest_w.png", "priest_b.png"};

    @Override
    public int createGraphics(Topology topology, int width, int height, Map<String, ImageSet> imageSets,
                              int numPlayers, EnumSet<DisplayFlag> displayFlags) {

        for (int i = 0; i < filenames.length; i++) {
            if (filenames[i] == null) {
                continue;
            }
            // For example, i = 2 gives the key "HighPriest#2".
            String key = getClass().getSimpleName() + "#" + i;
            try {
                URL url = ResourceUtilities.locateResource(getClass(), filenames[i]);
                BufferedImage img = ImageIO.read(url);
                img = ImageProcessing.awaitLoad(img);
                BufferedImage sub = ImageProcessing.scaledImage(img, width, width, ImageProcessing.Fit.TRANSPARENT_PAD);
                imageSets.put(key, new ImageSet(-width / 2, -height / 2, 16, sub));
                imageSets.put(key + "x", new ImageSet(-width / 2, -height / 2, 16, ImageProcessing.shrimpify(sub, 50)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return width;
    }

    @Override
    protected String filename(int who) {
        // Returns null for any player number past the array instead of indexing out of range.
        if (who >= filenames.length) {
            return null;
        }
        return filenames[who];
    }
}
