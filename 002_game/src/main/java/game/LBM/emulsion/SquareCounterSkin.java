/*
 * Makes two raised square counter images, ivory for index 1 and outer-space for index 2, and
 * stores each centred under key(index). EmulsionGame draws with them when altView is off. Slot 0
 * of COLOURS is left null and never read, because the loop covers only 1 and 2.
 */
package game.LBM.emulsion;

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

public class SquareCounterSkin extends BasePieceSkin {

    private static final Color[] COLOURS;

    static {
        COLOURS = new Color[3];
        COLOURS[1] = Colours.IVORY.getColour();
        COLOURS[2] = Colours.OUTER_SPACE.getColour();
    }

    @Override
    public int createGraphics(final Topology t, final int width, final int height,
            final Map<String, ImageSet> imageSets, final int numPlayers, final EnumSet<DisplayFlag> flags) {
        // Both images are made whatever numPlayers is, and height is ignored, so each counter is a
        // width-by-width square.
        for (int who = 1; who <= 2; ++who) {
            final BufferedImage imgSquare = squareImage(width, COLOURS[who]);
            final ImageSet imgSetA = new ImageSet(-imgSquare.getWidth() / 2, -imgSquare.getHeight() / 2,
                    16, imgSquare);
            imageSets.put(key(who), imgSetA);
        }
        return width;
    }

    public static String key(final int who) {
        return SquareCounterSkin.class.getSimpleName() + "#" + who;
    }

    private static BufferedImage squareImage(final int width, final Color baseColour) {
        final int sz_master = width;
        final BufferedImage img_master = new BufferedImage(sz_master, sz_master, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2d_master = img_master.createGraphics();
        g2d_master.setPaint(baseColour);
        // Passing true asks fill3DRect to shade the edges so the square looks raised.
        g2d_master.fill3DRect(0, 0, width, width, true);
        return img_master;
    }
}
