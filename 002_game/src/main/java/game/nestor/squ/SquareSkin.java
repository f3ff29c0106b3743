/*
 * Builds a set of square outline images for players 1 and 2, in red and black, at nine sizes. Each
 * is stored under a key that combines the colour name and the size. An image for size n spans n +
 * 1 cells on each side inside a transparent border. key gives the lookup name for a player and
 * size.
 */
package game.nestor.squ;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class SquareSkin extends BasePieceSkin {

    //--------------------------------------------------------------------------

    private final static Color[] COLOURS = { null, Colours.RED.getColour(), Colours.BLACK.getColour() };

    //--------------------------------------------------------------------------

    @Override
    public int createGraphics(final Topology topology, final int widthA_, final int heightA_,
            Map<String, ImageSet> imageSets, final int numPlayers, final EnumSet<DisplayFlag> flags) {
        // The transparent border on every side leaves room for the glow drawn outside the
        // rectangle's outline.
        int margin = 10;

        if ((widthA_ <= 1) || (heightA_ <= 1))
            return 1;

        for (int colour = 1; colour < COLOURS.length; ++colour) {
            for (int size = 1; size <= 9; ++size) {
                // Size n covers n + 1 cells: with 40-pixel cells, size 3 gives a 160-pixel square
                // in a 180-pixel image.
                final int w = widthA_ * (size + 1);
                final int h = heightA_ * (size + 1);

                final BufferedImage bi = new BufferedImage(w + 2*margin, h + 2*margin, BufferedImage.TYPE_INT_ARGB);
                final Graphics2D g2d = bi.createGraphics();

                final Shape s = new Rectangle2D.Double(margin, margin, w, h);
                ImageProcessing.drawWithGlowingOutline(g2d, COLOURS[colour], s, 1, 9, 2);

                String key = key(colour, size);
                // The x offset cancels the border, and the y offset cancels the border and the
                // rectangle's height.
                ImageSet is = new ImageSet(-margin, -h-margin, 16, bi);
                imageSets.put(key, is);
            }
        }

        return widthA_;
    }

    //--------------------------------------------------------------------------

    public static String key(final int who, int size) {
        // who must be 1 or 2; for example, key(1, 3) is "SquareSkin-Red-sz3".
        final String[] CNAMES = new String[] { "", "Red", "Black" };
        return SquareSkin.class.getSimpleName() + "-" + CNAMES[who] + "-sz" + size;
    }
}
