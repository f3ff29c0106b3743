/*
 * Renders a shaded ring for every player index from 0 up to numPlayers, or up to the last
 * AgentColour index when no player count is given. Each ring is stored in the caller's image map
 * under key(who), plus a copy shrimpified at 50 under key(who) with "x" appended. The ring is
 * built by stroking one circle many times, widest stroke first, each narrower pass painted on top
 * in a colour closer to the player's piece colour. The outer edges of the band therefore stay
 * nearer the lowlight colour and its middle nearest the piece colour.
 */
package world.piece.skin;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

public class NoughtSkin extends BasePieceSkin {

    @Override
    public int createGraphics(Topology topology, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
        final AgentColour[] agents = AgentColour.values();
        final int maxAgents = numPlayers > 0 ? numPlayers : agents.length - 1;
        for (int who = 0; who <= maxAgents; who++) {
            final BufferedImage imgA = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = (Graphics2D) imgA.getGraphics();
            g2d.setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(
                    RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_QUALITY);

            final AgentColour ac = agents[who];
            final Color colorLo = ac.lowlightColour;
            final Color colorHi = ac.pieceColour;
            final int r0 = colorLo.getRed();
            final int g0 = colorLo.getGreen();
            final int b0 = colorLo.getBlue();
            final int r1 = colorHi.getRed();
            final int g1 = colorHi.getGreen();
            final int b1 = colorHi.getBlue();
            final int dr = r1 - r0;
            final int dg = g1 - g0;
            final int db = b1 - b0;

            // Width 60 gives rd = 19, so on a 60 by 60 cell the circle's bounding box runs from
            // (11, 11) to (49, 49); the height only moves the box vertically.
            final int rd = (int) (0.33 * width);

            // Width 60 gives 15 passes; below width 4 there are none and the image stays
            // transparent.
            final int maxStrokeWidth = width / 4;
            for (int w = maxStrokeWidth; w > 0; --w) {
                // t is in [0, 1) since w is at least 1, which keeps each channel between the
                // lowlight and piece values and so inside Color's valid range; for width 60, w =
                // 15 gives t = 1 - 15/16 = 0.0625, which the fourth root raises to 0.5.
                double t = 1.0 - (double) w / (maxStrokeWidth + 1);
                t = Math.pow(t, 1.0 / 4.0);
                final int r = r0 + (int) (t * dr);
                final int g = g0 + (int) (t * dg);
                final int b = b0 + (int) (t * db);
                final Color clr = new Color(r, g, b);
                g2d.setPaint(clr);

                final Stroke stroke = new BasicStroke(w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
                g2d.setStroke(stroke);
                g2d.drawArc(width / 2 - rd, height / 2 - rd, 2 * rd, 2 * rd, 0, 360);
            }

            final ImageSet imgSetA = new ImageSet(-width / 2, -height / 2, 16, imgA);
            imageSets.put(key(who), imgSetA);
            final ImageSet imgSetB = new ImageSet(-width / 2, -height / 2, 16,
                    ImageProcessing.shrimpify(imgA, 50));
            imageSets.put(key(who) + "x", imgSetB);
        }

        return width;
    }

    public static String key(int who) {
        // For example key(3) gives "NoughtSkin#3".
        return NoughtSkin.class.getSimpleName() + "#" + who;
    }
}
