/*
 * Renders number and symbol piece images in several pen colours and registers them under keys that
 * key rebuilds from a pen index and a label.
 */
package game.asmv;

import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class NumberSkin extends BasePieceSkin
{
    final char[] pieces = { '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'I', 'X', 'V', '+', '-', '*' };

    /**
     * The pen index is the who in key; index 0 is a mostly transparent grey (alpha 40).
     */
    private static final Color[] penColour =
    {
        new Color(40, 40, 40, 40),
        new Color(0, 200, 0, 255),
        new Color(160, 0, 160, 255),
        Color.ORANGE,
        Color.WHITE,
        Color.BLACK,
        Color.GRAY,
    };

    @Override public final int createGraphics
    (
            final Topology t,
            final int width,
            final int height,
            final Map<String, ImageSet> imageSets,
            final int numPlayers,
            final EnumSet<DisplayFlag> pieceImageFlags
    )
    {
        // 7 pens by 15 labels give 105 images; unlike DiscSkin there is no minimum-size check, and
        // numPlayers is not used.
        for (int who = 0; who < penColour.length; ++who)
        {
            for (char label : pieces)
            {
                final BufferedImage number =
                        FontUtilities.createPieceImage(label, label, 0.9, Color.DARK_GRAY, penColour[who], width, height);
                final ImageSet imgSetA = new ImageSet(-width / 2, -height / 2, 16, number);
                imageSets.put(key(who, label), imgSetA);
            }
        }

        return width;
    }

    public static String key(final int who, final char number)
    {
        // key(1, '7') gives NumberSkin#1/7.
        return NumberSkin.class.getSimpleName() + "#" + who + "/" + number;
    }
}
