/*
 * Prebuilds the images for every tile: a sand rounded rectangle two cells wide, with a turtle or
 * frog icon in its left half, its right half, both or neither. createGraphics uses the smaller of
 * width and height as the spacing and calls render for each tile code 0 to 3 and each icon index.
 * render stores each result under key(idx, tile), and that key is how other code finds the images.
 */
package game.teubner.laniakea;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.ResourceUtilities;
import aiai.core.world.topology.Topology;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import javax.imageio.ImageIO;

import world.piece.skin.BasePieceSkin;

public class TileSkin extends BasePieceSkin {

    static final int TURTLE = 1;
    static final int FROG = 2;

    /**
     * Three slots let TURTLE and FROG index the array directly; slot 0 is left null, and
     * createGraphics starts its loop at TURTLE.
     */
    static final String[] IMAGES = new String[3];
    static {
        IMAGES[TURTLE] = "Turtle.png";
        IMAGES[FROG]   = "Frog.png";
    }

    @Override
    public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
        int spacing = Math.min(width, height);

        // Four tile codes by two icons gives eight images, one per key.
        for (int tile = 0; tile < 4; ++tile) {

            for (int idx = TURTLE; idx < IMAGES.length; ++idx) {
                render(imageSets, spacing, idx, tile);
            }
        }

        return spacing;
    }

    private void render(Map<String, ImageSet> imageSets, int spacing, int idx, int tile) {
        try {
            URL url = ResourceUtilities.locateResource(getClass(), IMAGES[idx]);
            BufferedImage imgBitmap = ImageIO.read(url);

            // The bitmap is scaled to fit a spacing-by-spacing square, with transparent padding
            // filling any leftover space.
            BufferedImage icon = ImageProcessing.scaledImage(imgBitmap, spacing, spacing, ImageProcessing.Fit.TRANSPARENT_PAD);

            BufferedImage img = new BufferedImage(2 * spacing, spacing, BufferedImage.TYPE_INT_ARGB);
            // With a spacing of 100, the canvas is 200 by 100, the margin is 10 and the corner
            // radius is 20.
            int m = spacing / 10;
            int r = spacing / 5;
            Graphics2D g2d = img.createGraphics();

            g2d.setColor(Colours.SAND.getColour());
            g2d.fillRoundRect(m, m, 2 * spacing - 2 * m, spacing - 2 * m, r, r);

            g2d.setColor(Colours.BLACK.getColour());
            g2d.drawRoundRect(m, m, 2 * spacing - 2 * m, spacing - 2 * m, r, r);

            // Bit 0 of the tile code draws the icon at x = offset and bit 1 draws it at x =
            // spacing - offset. With a spacing of 100, these are x 7 and x 93, so tile 3 shows
            // both icons and tile 0 shows neither.
            int offset = spacing * 7 / 100;

            if ((tile & 0x1) != 0) {
                g2d.drawImage(icon, offset, 0, null);
            }

            if ((tile & 0x2) != 0) {
                g2d.drawImage(icon, spacing - offset, 0, null);
            }

            imageSets.put(key(idx, tile), new ImageSet(-spacing / 2, -spacing / 2, 16, img));
        } catch (IOException e) {
            // If the image cannot be read, the stack trace is printed and no ImageSet is stored
            // for that idx and tile.
            e.printStackTrace();
        }
    }

    /**
     * The key is the simple class name plus icon index and tile code; for example, idx 2 with tile
     * 3 gives "TileSkin#2/3".
     */
    public static String key(int idx, int tile) {
        return TileSkin.class.getSimpleName() + "#" + idx + "/" + tile;
    }
}
