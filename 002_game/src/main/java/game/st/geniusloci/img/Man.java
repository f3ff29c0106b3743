/*
 * Supplies the images for white and black men, registered as "Man#1" and "Man#2" plus shrunken "x"
 * variants. Each file is scaled to the cell width with transparent padding and centred by negative
 * half-size offsets. The game's drawables method looks up these keys for board values 1 and 2.
 * Failed loads are printed and skipped.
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

public class Man extends FilePieceSkin
{
    /**
     * The index is the player number and the board value of that player's men; index 0 has no
     * image.
     */
    final String[] filenames = new String[]{null, "man_w.png", "man_b.png"};

    @Override
    public int createGraphics(Topology topology, int width, int height, Map<String, ImageSet> imageSets,
                              int numPlayers, EnumSet<DisplayFlag> displayFlags) {

        for (int i = 0; i < filenames.length; i++) {
            if (filenames[i] == null) {
                continue;
            }
            String key = getClass().getSimpleName() + "#" + i;
            try {
                URL url = ResourceUtilities.locateResource(getClass(), filenames[i]);
                BufferedImage img = ImageIO.read(url);
                img = ImageProcessing.awaitLoad(img);
                BufferedImage sub = ImageProcessing.scaledImage(img, width, width, ImageProcessing.Fit.TRANSPARENT_PAD);
                imageSets.put(key, new ImageSet(-width / 2, -height / 2, 16, sub));
                // The "x" key holds the same image shrunk with shrimpify at 50.
                imageSets.put(key + "x", new ImageSet(-width / 2, -height / 2, 16, ImageProcessing.shrimpify(sub, 50)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return width;
    }

    @Override
    protected String filename(int who) {
        // Indexes the array directly, so who = 0 returns null.
        return filenames[who];
    }
}
