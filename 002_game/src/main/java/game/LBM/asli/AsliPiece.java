/*
 * Draws one round counter image per player and puts each one, centred on its anchor, into the
 * shared image map under key(who), so drawing code can look it up by player number. Player 1 gets
 * a solid black disc and every other player gets a white disc inside a black rim.
 */
package game.LBM.asli;

import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class AsliPiece extends BasePieceSkin {

    public AsliPiece() {
    }

    @Override
    public int createGraphics(final Topology t, final int width, final int height,
            final Map<String, ImageSet> imageSets, final int numPlayers, final EnumSet<DisplayFlag> flags) {
        for (int who = 1; who <= numPlayers; ++who) {
            final BufferedImage img_master = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            final Graphics2D g2d = img_master.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            final Color borderColour = Color.BLACK;
            final Color innerColour = (who == 1 ? Color.BLACK : Color.WHITE);
            g2d.setPaint(borderColour);
            // The outer oval covers pixels 1 to width-1 and the inner one covers 2 to width-2.
            // With width 40 this leaves a one-pixel black ring at each side.
            g2d.fillOval(1, 1, width - 1, height - 1);
            g2d.setPaint(innerColour);
            g2d.fillOval(2, 2, width - 3, height - 3);
            final ImageSet man = new ImageSet(-width / 2, -height / 2, 16, img_master);
            imageSets.put(key(who), man);
        }
        return width;
    }

    public static String key(final int who) {
        return AsliPiece.class.getSimpleName() + "#" + who;
    }
}
