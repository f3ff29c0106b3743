package game.plusminus;

import aiai.core.graphics.ImageSet;
import aiai.core.graphics.XYZ;
import aiai.core.skin.DisplayFlag;

import game.GameDrawer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.EnumSet;

/**
 * Drawer for PlusMinus: keeps the image "path", the reaction chain drawn through its cells, placed
 * at the chain's first cell.
 */
public class PlusMinusDrawer extends GameDrawer {

    /**
     * Builds the drawer for a PlusMinus game; the "path" image is added later by renderPath.
     */
    public PlusMinusDrawer(PlusMinus game, int width, int height, EnumSet<DisplayFlag> flags) {
        super(game, width, height, flags);
    }

    /** Rebuilds the "path" image through the given cells; null clears it. */
    public void renderPath(int[] cells, boolean isFlip) {
        if (cells == null) {
            imageSets.remove("path");
            return;
        }
        BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.ORANGE);
        // The line is a tenth of a cell wide, but never under 2 pixels: a 40-pixel cell gives 4.
        g.setStroke(new BasicStroke(Math.max(2, cellSize / 10), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // An empty array has no first cell and throws here, so callers clear the path with null
        // instead.
        XYZ first = posAfterFlip(cells[0], isFlip);
        XYZ last = first;
        for (int i = 1; i < cells.length; ++i) {
            XYZ next = posAfterFlip(cells[i], isFlip);
            g.drawLine(last.x, last.y, next.x, next.y);
            last = next;
        }
        g.dispose();
        // The offset puts the first cell's point on the first cell, and the layer sits just below
        // the pieces so the line runs under them.
        add("path", new ImageSet(-first.x, -first.y, ImageSet.PIECE_LAYER - 1, bi));
    }
}
