/*
 * Registers one shot marker per player per direction: a '+' glyph in the player's colour. All six
 * directions share one glyph image; each ImageSet differs only in its offset, which moves the
 * glyph a quarter of the cell from the anchor along that direction's angle. The smaller of width
 * and height is the cell size and is returned.
 */
package game.st.crosshairs;

import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public final class ShotSkin extends BasePieceSkin {

    @Override
    public int createGraphics(final Topology t, final int width, final int height,
            final Map<String, ImageSet> imageSets, final int numPlayers, final EnumSet<DisplayFlag> flags) {
        final int spacing = Math.min(width, height);

        for (int who = 1; who <= numPlayers; who++)
            loadShots(imageSets, spacing, who);

        return spacing;
    }

    /**
     * Colours are indexed by player number, and index 0 is null, so players 1 to 6 each have a
     * colour.
     */
    private static void loadShots(final Map<String, ImageSet> imageSets, final int size, final int who) {
        final Color[] colours = { null, Color.GREEN, Color.RED, Color.YELLOW, Color.BLUE,
                Colours.SILVER.getColour(), Colours.SEAGREEN.getColour() };

        // In degrees these are -120, -60, 0, 60, 120 and 180; the third is written as π/3 - π/3,
        // which is 0.
        final double[] angles = { -2 * Math.PI / 3, -1 * Math.PI / 3, Math.PI / 3 - Math.PI / 3, Math.PI / 3,
                2 * Math.PI / 3, Math.PI };

        final Color dodgyColour = new Color(0x1f, 0x29, 0x3b, 0x1a);
        final BufferedImage bullet = FontUtilities.createPieceImage('+', '+', 0.7, dodgyColour,
                colours[who], size, size);

        for (int d = 0; d < 6; d++) {
            // -size/2 uses integer division before the double is added; with size 40 and d=2 this
            // gives x = -20 + 40 * 1 / 4 = -10 and y = -20 + 0 = -20; the int cast below truncates
            // toward zero.
            final double x = -size / 2 + (size * (Math.cos(angles[d]))) / 4;
            final double y = -size / 2 + (size * (Math.sin(angles[d]))) / 4;

            final ImageSet imgSetA = new ImageSet((int) x, (int) y, 16, bullet);

            imageSets.put(key(who, d), imgSetA);
        }
    }

    /**
     * key(3, 2) gives "ShotSkin#3/2".
     */
    public static String key(final int who, final int dirn) {
        return ShotSkin.class.getSimpleName() + "#" + who + "/" + dirn;
    }
}
