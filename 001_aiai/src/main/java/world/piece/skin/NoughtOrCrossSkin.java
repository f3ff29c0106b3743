/*
 * Draws noughts and crosses for player indices 0 up to numPlayers, or up to the last AgentColour
 * index, alternating by parity so that even indices get a cross and odd ones a nought. Both shapes
 * are built the same way, by stroking the outline repeatedly from the widest stroke down to a
 * 1-pixel one. Each narrower pass is painted over the last in a colour moved further from the
 * player's lowlight colour toward its piece colour, which gives a ridged, shaded look. Each result
 * is stored in the caller's image map under the class name, "#" and the player index, with a copy
 * shrimpified at 50 under the same key plus "x".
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

public class NoughtOrCrossSkin extends BasePieceSkin {

    @Override
    public int createGraphics(Topology topology, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
        final AgentColour[] agents = AgentColour.values();
        final int maxAgents = numPlayers > 0 ? numPlayers : agents.length - 1;
        for (int who = 0; who <= maxAgents; who++) {
            // Index 0 gets a cross, 1 a nought, 2 a cross and so on.
            if ((who & 1) == 0) {
                cross(width, height, agents, who, imageSets);
            } else {
                nought(width, height, agents, who, imageSets);
            }
        }

        return width;
    }

    /**
     * Draws the two diagonals of a square of half-side rd centred on the image.
     */
    private static void cross(int width, int height, AgentColour[] agents, int who, Map<String, ImageSet> imageSets) {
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

        // Width 40 gives rd = 13, so the diagonals run between (7, 7) and (33, 33) and between (7,
        // 33) and (33, 7); rd comes from the width on both axes.
        final int rd = (int) (0.33 * width); // radius
        final int x0 = width / 2 - rd;
        final int y0 = height / 2 - rd;
        final int x1 = width / 2 + rd;
        final int y1 = height / 2 + rd;

        // Width 40 gives 10 passes with stroke widths 10 down to 1; below width 4 there are no
        // passes and the image stays transparent.
        final int maxStrokeWidth = width / 4;
        for (int w = maxStrokeWidth; w > 0; --w) {
            // t lies in [0, 1) because w is at least 1, so each channel stays between its two
            // endpoint values and inside Color's 0 to 255 range; width 40 gives t = 1 - 10/11 =
            // 0.09 for the widest stroke and 0.91 for the narrowest.
            double t = 1.0 - (double) w / (maxStrokeWidth + 1);
            // The square root lifts t early, so the colour moves toward the piece colour quickly:
            // 0.09 becomes 0.30 and 0.91 becomes 0.95.
            t = Math.pow(t, 1.0 / 2.0);
            final int r = r0 + (int) (t * dr);
            final int g = g0 + (int) (t * dg);
            final int b = b0 + (int) (t * db);
            final Color clr = new Color(r, g, b);
            g2d.setPaint(clr);

            final Stroke stroke = new BasicStroke(w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
            g2d.setStroke(stroke);
            // Round caps and joins keep the stacked passes from showing square corners at the line
            // ends and where the diagonals cross.
            g2d.drawLine(x0, y0, x1, y1);
            g2d.drawLine(x0, y1, x1, y0);
        }

        final ImageSet imgSetA = new ImageSet(-width / 2, -height / 2, 16, imgA);
        // Same key format as nought, so a lookup by index works whichever shape the index
        // received.
        imageSets.put(NoughtOrCrossSkin.class.getSimpleName() + "#" + who, imgSetA);
        final ImageSet imgSetB = new ImageSet(-width / 2, -height / 2, 16,
                ImageProcessing.shrimpify(imgA, 50));
        imageSets.put(NoughtOrCrossSkin.class.getSimpleName() + "#" + who + "x", imgSetB);
    }

    /**
     * Draws a circle of radius rd centred on the image with the same layered strokes, but with a
     * fourth-root easing.
     */
    private static void nought(int width, int height, AgentColour[] agents, int who, Map<String, ImageSet> imageSets) {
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

        final int rd = (int) (0.33 * width);

        final int maxStrokeWidth = width / 4;
        for (int w = maxStrokeWidth; w > 0; --w) {
            double t = 1.0 - (double) w / (maxStrokeWidth + 1);
            // The fourth root moves toward the piece colour faster than the cross's square root:
            // with width 40 the widest stroke's t of 0.09 becomes 0.55.
            t = Math.pow(t, 1.0 / 4.0);
            final int r = r0 + (int) (t * dr);
            final int g = g0 + (int) (t * dg);
            final int b = b0 + (int) (t * db);
            final Color clr = new Color(r, g, b);
            g2d.setPaint(clr);

            final Stroke stroke = new BasicStroke(w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
            g2d.setStroke(stroke);
            // A full 360-degree arc in a 2rd by 2rd box is the circle; width 40 on a 40 by 40 cell
            // gives the box from (7, 7) to (33, 33).
            g2d.drawArc(width / 2 - rd, height / 2 - rd, 2 * rd, 2 * rd, 0, 360);
        }

        final ImageSet imgSetA = new ImageSet(-width / 2, -height / 2, 16, imgA);
        imageSets.put(NoughtOrCrossSkin.class.getSimpleName() + "#" + who, imgSetA);
        final ImageSet imgSetB = new ImageSet(-width / 2, -height / 2, 16,
                ImageProcessing.shrimpify(imgA, 50));
        imageSets.put(NoughtOrCrossSkin.class.getSimpleName() + "#" + who + "x", imgSetB);
    }
}
