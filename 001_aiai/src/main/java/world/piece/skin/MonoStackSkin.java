/*
 * Draws stacked-counter pieces: for each player index and each stack height from 1 to maxHeight it
 * renders a column of elliptical discs topped by a shaded cap. Each piece is stored in the
 * caller's image map unless that key is already present. createGraphics picks the keys and the
 * 2-pixel inset, and makePiece does the drawing. maxHeight sets both how many heights are rendered
 * and how thick one disc is.
 */
package world.piece.skin;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

public class MonoStackSkin extends BasePieceSkin {

    /**
     * Public and read at draw time, so it must be set before createGraphics; raising it renders
     * more heights and makes each disc thinner.
     */
    public int maxHeight = 5;

    @Override
    public int createGraphics(Topology t,
            int width,
            int height,
            Map<String, ImageSet> imageSets,
            int numPlayers,
            EnumSet<DisplayFlag> flags) {
        // Each piece is inset by 2 pixels on every side, so cells of 4 pixels or less get no
        // images and report a size of 1.
        if (width <= 4 || height <= 4) {
            return 1;
        }
        AgentColour[] agents = AgentColour.values();
        int numAgents = numPlayers > 0 ? numPlayers : agents.length;
        // Inclusive bound: numPlayers 2 renders players 0, 1 and 2.
        for (int who = 0; who <= numAgents; who++) {
            for (int howMany = 1; howMany <= maxHeight; ++howMany) {
                final String key = key(who, howMany);
                if (!imageSets.containsKey(key)) {
                    final BufferedImage img = makePiece(width - 4, who, howMany);
                    // The offsets add the 2-pixel inset, since the image is 4 pixels narrower than
                    // the cell.
                    imageSets.put(key, new ImageSet(2 - width / 2, 2 - height / 2, 16, img));
                }
            }
        }
        return width;
    }

    public static String key(int who, int height) {
        return MonoStackSkin.class.getSimpleName() + "#" + who + "/" + height;
    }

    private BufferedImage makePiece(final int size, int who, int theight) {
        final Color[] TOWER_FILL = new Color[]{
            Color.GRAY.brighter(), Color.WHITE, Color.BLACK.brighter()};
        final Color[] TOWER_SHADE = new Color[]{
            Color.GRAY.darker(), Color.WHITE.darker(), Color.BLACK};

        final Color[] TOWER_BORDER = new Color[]{
            Color.BLACK, Color.BLACK, Color.WHITE};

        final BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = (Graphics2D) img.getGraphics();
        g2d.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(
                RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);

        // One disc's thickness: width 40 gives size 36 and, with maxHeight 5, dh = 36 / 6 = 6.
        final int dh = size / (maxHeight + 1);
        Color fill, edge, top;
        // Players 0 to 2 use fixed grey, white and black palettes; higher indices take their
        // colours from AgentColour.forIndex.
        fill = who < TOWER_FILL.length ? TOWER_FILL[who] : AgentColour.forIndex(who).pieceColour;
        edge = who < TOWER_BORDER.length ? TOWER_BORDER[who] : AgentColour.forIndex(who).fgColour();
        top = who < TOWER_SHADE.length ? TOWER_SHADE[who] : AgentColour.forIndex(who).lowlightColour;
        if (theight > 0) {
            for (int i = 0; i < theight; ++i) {
                g2d.setColor(fill);
                // Disc i sits dh pixels above disc i - 1; with size 36 and dh 6, disc 0 spans y 28
                // to 34.
                g2d.fillOval(0, size - i * dh - dh - 2, size, dh);
                g2d.setColor(edge);
                g2d.drawOval(0, size - i * dh - dh - 2, size, dh);
                // The rectangle drawn next covers the upper half of this disc's outline and joins
                // it to the next disc, so the column reads as one solid side; with dh 6, disc 0's
                // rectangle spans y 25 to 31.
                g2d.setColor(fill);
                // -2 and -dh/2 to get z-offset
                g2d.fillRect(0, size - i * dh - dh - dh / 2 - 2, size, dh);
            }
            // i == theight:
            g2d.setColor(top);
            // The cap sits one disc above the last: theight 2 with size 36 and dh 6 puts it at y
            // 16, filled in the shade colour with the edge outline drawn over it.
            g2d.fillOval(0, size - theight * dh - dh - 2, size, dh);
            g2d.setColor(edge);
            g2d.drawOval(0, size - theight * dh - dh - 2, size, dh);

            return img;
        }
        // A height of zero or less yields a fully transparent image.
        return img;
    }
}
