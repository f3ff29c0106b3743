package aiai.analysis.utility;

import aiai.core.domain.Domain;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Some utilities for visualising trajectories
 */
public class Trajectory {

    /**
     * Return a visualisation of a trajectory
     * @param w width
     * @param h height
     * @param domain for names of the movers
     * @param movers who moved
     * @param moves SAN description of moves
     * @param scores scores
     * @param summary any extra description
     * @return an icon depicting the scores in a histogram
     */
    public static Icon trajectoryHistogramAsIcon(final int w, final int h, final Domain domain, final int[] movers, final String[] moves, final double[] scores, final String[] summary) {
        BufferedImage bi = trajectoryHistogram(w, h, domain, movers, moves, scores, summary);
        return new ImageIcon(bi);
    }

    /**
     * Return a visualisation of a trajectory
     * @param w width
     * @param h height
     * @param domain for names of the movers
     * @param movers who moved
     * @param moves SAN description of moves
     * @param scores scores
     * @param summary any extra description
     * @return an image depicting the scores in a histogram
     */
    public static BufferedImage trajectoryHistogram(final int w, final int h, final Domain domain, final int[] movers, final String[] moves, final double[] scores, final String[] summary) {
        // Integer division rounds the image width down to a whole number of equal columns, e.g.
        // w=100 with 7 moves gives colWidth 14 and width 98. An empty moves array divides by zero,
        // and more moves than pixels gives a zero width that BufferedImage rejects.
        final int colWidth = w/moves.length;
        final int width = colWidth * moves.length;
        final int height = h;

        BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = bi.createGraphics();
        g2d.setColor(Colours.SILVER.getColour());
        g2d.fillRect(0, 0, width, height);

        // One font is shared by every label, chosen as the smallest that fits any move, so all
        // labels render at the same size.
        Font bestFont = null;
        for(String s: moves) {
            Font f = FontUtilities.bestFontForLinearText(moves.length + "." + s, Math.min(height / 2, colWidth*3), colWidth);
            if (bestFont == null || f.getSize() < bestFont.getSize()) {
                bestFont = f;
            }
        }

        for(int midx = 0; midx<moves.length; ++midx) {
            final int x = colWidth * midx;
            // A score is taken as a fraction of half the height, so 0.5 with h=200 gives a 50
            // pixel bar; magnitudes above 1 run past the edge.
            final int colHeight = (int) ((height/ 2) * Math.abs(scores[midx]));
            // Positive scores rise from the midline and others hang below it, so a zero score
            // draws a flat bar at the middle.
            final int y = scores[midx] > 0 ? height / 2 - colHeight : height / 2;

            g2d.setColor(Colours.inferPlayerColour(movers[midx], domain.getPlayerName(movers[midx])).getColour());
            g2d.fillRect(x, y, colWidth, colHeight);
            g2d.setColor(Colours.BLACK.getColour());
            g2d.drawRect(x, y, colWidth, colHeight);

            // Draw label
            if (colWidth > 20) {
                // When summary is not null it must hold at least as many entries as moves.
                String[] label = new String[] { "" + (midx+1) + ". " + moves[midx] + ((summary == null)? "" : ": " + summary[midx])};
                BufferedImage txt = FontUtilities.renderLines(label, bestFont, Colours.MAROON.getColour(), height, colWidth, FontUtilities.Justification.LEFT);
                // Trimming before rotating keeps the label centred on its column at the midline.
                txt = ImageProcessing.trim(txt);
                txt = ImageProcessing.rotateAnticlockwise90(txt);
                g2d.drawImage(txt, x + (colWidth/2) - txt.getWidth()/2, (height/2) - txt.getHeight()/2, null);
            }
        }

        g2d.dispose();

        return bi;
    }
}
