/*
 * Builds one disc image for each entry in COLOURS and stores it, centred on its anchor, under
 * key(index). numPlayers is not consulted, so keys 0 to 2 exist for any player count. EmulsionGame
 * reads keys 1 and 2 of this skin when its altView option is on.
 */
package game.LBM.emulsion;

import aiai.core.graphics.Colours;
import aiai.core.graphics.DiscImage;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class DiscSkin extends BasePieceSkin {

    private static final Color[] COLOURS = { Colours.SILVER.getColour(), Colours.IVORY.getColour(),
            Colours.OUTER_SPACE.getColour() };

    @Override
    public int createGraphics(final Topology t, final int width, final int height,
            final Map<String, ImageSet> imageSets, final int numPlayers, final EnumSet<DisplayFlag> flags) {
        for (int who = 0; who < COLOURS.length; ++who) {
            final BufferedImage imgDisc = new DiscImage(width / 2, COLOURS[who]);
            final ImageSet imgSetA = new ImageSet(-imgDisc.getWidth() / 2, -imgDisc.getHeight() / 2,
                    16, imgDisc);
            imageSets.put(key(who), imgSetA);
        }
        // Returns -1, where SquareCounterSkin returns width.
        return -1;
    }

    public static String key(final int who) {
        return DiscSkin.class.getSimpleName() + "#" + who;
    }
}
