/*
 * Prerenders arrow images for every player and facing. One right-pointing arrow glyph per player
 * is drawn into square tiles under six rotations, and each tile is stored under the key that
 * drawables and actions use to find it.
 */
package game.st.arrows;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.piece.PieceSkin;
import aiai.core.world.topology.Topology;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

public class ArrowSkin implements PieceSkin
{
    public ArrowSkin()
    {
    }

    @Override
    public int createGraphics(final Topology t, final int width, final int height, final Map<String, ImageSet> imageSets, final int numPlayers, final EnumSet<DisplayFlag> flags)
    {
        final AgentColour[] agents = AgentColour.values();
        final int spacing = Math.min(width, height);
        // Each transform turns the tile about its centre: it moves the centre to the origin,
        // rotates, and moves it back. The angle for index i is -120 degrees plus 60 per step, so
        // indices 0 to 5 give -120, -60, 0, 60, 120 and 180.
        final AffineTransform[] ats = new AffineTransform[6];

        for (int i = 0; i < ats.length; ++i)
        {
            final double radians = -2 * Math.PI / 3 + i * Math.PI / 3;
            ats[i] = new AffineTransform();
            ats[i].translate(spacing / 2, spacing / 2);
            ats[i].rotate(radians);
            ats[i].translate(-spacing / 2, -spacing / 2);
        }

        for (int who = 1; who <= numPlayers; ++who)
        {
            // Player numbers index AgentColour directly, so player 1 takes the second colour
            // value.
            final BufferedImage arrow = FontUtilities.createTextImage(Character.toString('\u2192'), 0.7, agents[who].pieceColour, spacing, spacing);

            for (int d = 0; d < 6; ++d)
            {
                final BufferedImage result = new BufferedImage(spacing, spacing, BufferedImage.TYPE_INT_ARGB);
                final Graphics2D g2d = result.createGraphics();
                g2d.drawImage(arrow, ats[d], null);
                
                // Negative half-spacing offsets centre the tile on the cell.
                final ImageSet imageSet = new ImageSet(-spacing / 2, -spacing / 2, 16, result);
                imageSets.put(ArrowSkin.key(who, d), imageSet);
            }
        }

        return width;
    }

    public static final String key(final int player, final int dirn)
    {
        return ArrowSkin.class.getCanonicalName() + "#" + player + "/" + dirn;
    }

    @Override
    public String[] displayKeys(final Object state)
    {
        return null;
    }
}
