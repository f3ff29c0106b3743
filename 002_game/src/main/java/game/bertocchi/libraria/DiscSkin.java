/*
 * Draws one filled disc per player and stores it in the shared image map under the key from
 * key(who), which the game uses when it lists its drawables. The colour table is indexed by player
 * number, so slot 0 is unused, player 1 is green and player 2 is red.
 */
package game.bertocchi.libraria;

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
    private static final Color[] COLOURS = new Color[]{null, Colours.GREEN.getColour(), Colours.RED.getColour()};

    @Override
    public int createGraphics(final Topology t, final int width, final int height, final Map<String, ImageSet> images,
                              final int numPlayers,
                              final EnumSet<DisplayFlag> flags) {
        final int cellSize = width;
        // A board too small to draw on gets a size of 1 and no images.
        if (cellSize <= 1 || height <= 1) {
            return 1;
        }

        for (int who = 1; who <= numPlayers; ++who) {
            final BufferedImage imgDisc = new DiscImage(cellSize / 2, COLOURS[who]);
            // Negative half-size offsets centre the disc on its cell's point.
            final ImageSet imgSetA = new ImageSet(-imgDisc.getWidth() / 2, -imgDisc.getHeight() / 2, 16, imgDisc);
            images.put(key(who), imgSetA);
        }
        return cellSize;
    }

    public static String key(final int who) {
        return DiscSkin.class.getSimpleName() + "#" + who;
    }
}
