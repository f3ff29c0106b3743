/*
 * Draws four transparent images, each the size of a cell with one red antialiased line across it,
 * and stores them under keys for lines through a completed row, drawn above the pieces.
 */
package game.misc.ttt10;

import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * Lines through a whole cell marking a completed row: "B_T" vertical, "L_R" horizontal, "BL_TR" and
 * "BR_TL" the two diagonals.
 */
public class LineSkin extends BasePieceSkin {

    @Override
    public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
        // Each line runs edge to edge: this one from bottom centre (width / 2, height) to top
        // centre.
        imageSets.put("B_T", line(width, height, width / 2, height, width / 2, 0));
        imageSets.put("L_R", line(width, height, 0, height / 2, width, height / 2));
        imageSets.put("BL_TR", line(width, height, 0, height, width, 0));
        imageSets.put("BR_TL", line(width, height, width, height, 0, 0));
        return width;
    }

    private static ImageSet line(int width, int height, int x1, int y1, int x2, int y2) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.RED);
        // Stroke thickness scales with the cell: width 60 gives 5 pixels, and any width under 36
        // stays at the 2-pixel minimum.
        g.setStroke(new BasicStroke(Math.max(2, width / 12), BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
        g.drawLine(x1, y1, x2, y2);
        g.dispose();
        // The negative half-size offsets centre the image on the cell's position, and the layer
        // one above pieces puts the line over them.
        return new ImageSet(-width / 2, -height / 2, ImageSet.PIECE_LAYER + 1, img);
    }
}
