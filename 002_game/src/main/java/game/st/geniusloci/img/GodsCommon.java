/*
 * Loads the images for a god skin from the file names a subclass supplies, and registers a
 * full-size and a shrunken version of each. Each file is scaled to a width-by-width square with
 * transparent padding. Each image is stored under the class's simple name plus a suffix. A file
 * that fails to load is reported and skipped, and the others are still loaded.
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

import world.piece.skin.BasePieceSkin;

public abstract class GodsCommon extends BasePieceSkin
{
    /**
     * filenames()[i] pairs with suffixes[i]; for example, index 2 of a subclass named Scylla
     * registers "Scylla/a" and "Scylla/ax".
     */
    protected String[] suffixes = new String[]{"", "/x", "/a"};

    @Override
    public int createGraphics(Topology topology, int width, int height,
                              Map<String,ImageSet> imageSets,
                              int numPlayers, EnumSet<DisplayFlag> displayFlags) {
        String key = getClass().getSimpleName();
        String[] filenames = filenames();

        for (int i = 0; i < filenames.length; i++) {
            // A null entry leaves that variant unregistered.
            if (filenames[i] == null) {
                continue;
            }
            try {
                URL url = ResourceUtilities.locateResource(getClass(), filenames[i]);
                if (url == null) {
                    System.out.println("Can't find " + filenames[i]);
                }
                BufferedImage raw = ImageIO.read(url);
                BufferedImage img = ImageProcessing.awaitLoad(raw);
                BufferedImage sub = ImageProcessing.scaledImage(img, width, width, ImageProcessing.Fit.TRANSPARENT_PAD);
                // The negative half-size offsets centre the image on its cell.
                imageSets.put(key + suffixes[i], new ImageSet(-width / 2, -height / 2, 16, sub));
                // The "x" variant is the image shrunk with shrimpify at 50; it is looked up when a
                // god has already been chosen.
                imageSets.put(key + suffixes[i] + "x", new ImageSet(-width / 2, -height / 2, 16, ImageProcessing.shrimpify(sub, 50)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return width;
    }

    protected abstract String[] filenames();
}
