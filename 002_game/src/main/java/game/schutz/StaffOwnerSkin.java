/*
 * Paints one staff image for the player holding the staff, centred on its cell by the half-size
 * offsets and drawn one layer above the pieces over a transparent background.
 */
package game.schutz;

import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * One image, a staff glyph, marking the player who holds the staff.
 */
public class StaffOwnerSkin extends BasePieceSkin {

    @Override
    public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
        imageSets.put(key(), new ImageSet(-width / 2, -height / 2, ImageSet.PIECE_LAYER + 1,
                FontUtilities.createPieceImage(0x2695, '/', 0.8, new Color(0, 0, 0, 0), new Color(120, 70, 20), width, height)));
        return width;
    }

    /**
     * The lookup name for the staff image; the put above and any drawable must use this same
     * string.
     */
    public static String key() {
        return StaffOwnerSkin.class.getSimpleName();
    }
}
