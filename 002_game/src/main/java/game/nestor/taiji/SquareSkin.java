/*
 * Makes one filled square image per player, ivory for player 1 and dark brown for player 2, each
 * two pixels smaller than a cell in both directions. The images are stored under keys built from
 * the names White and Black.
 */
package game.nestor.taiji;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class SquareSkin extends BasePieceSkin {

    //--------------------------------------------------------------------------

    private final static String[] CNAMES = new String[]{"", "White", "Black"};
    private final static Color[] COLOURS = new Color[]{null, Colours.IVORY.getColour(), Colours.DARK_BROWN.getColour()};

    //--------------------------------------------------------------------------

    @Override
    public int createGraphics(final Topology topology, final int staticWidth, final int staticHeight,
            Map<String, ImageSet> imageSets, final int numPlayers, final EnumSet<DisplayFlag> flags) {
        if ((staticWidth <= 1) || (staticHeight <= 1))
            return 1;

        for (int colour = 1; colour < COLOURS.length; ++colour) {
            // The image is one pixel narrower on each side, so neighbouring pieces show a
            // two-pixel gap between them.
            final BufferedImage bi = new BufferedImage(
                    staticWidth - 2, staticHeight - 2, BufferedImage.TYPE_INT_ARGB);
            final Graphics2D g2d = bi.createGraphics();
            g2d.setColor(COLOURS[colour]);
            // The fill is sized to the cell, but drawing is clipped to the smaller image, so the
            // whole image is filled.
            g2d.fillRect(0, 0, staticWidth, staticHeight);
            g2d.dispose();

            String key = key(colour);
            // The offsets centre the image: a 40-pixel cell gives a 38-pixel image at offset -19.
            ImageSet is = new ImageSet(1 - staticWidth / 2, 1 - staticHeight / 2, 16, bi);
            imageSets.put(key, is);
        }

        return staticWidth;
    }

    //--------------------------------------------------------------------------

    public static String key(final int who) {
        // key(1) gives "SquareSkin-White"; who must be 1 or 2.
        return SquareSkin.class.getSimpleName() + "-" + CNAMES[who];
    }
}
