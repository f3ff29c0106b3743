/*
 * Paints a checkered chess board background, reusing the rectangular board's grid layout and its
 * drawing of lines, labels and positions.
 */
package world.board.skin;

import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import world.board.skin.components.Grids;

public class ChessBoard
        extends RectangleBoard
{

    @Override
    public void drawBoard(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi)
    {
        /*
         * Initialise variables
         */
        prepare(t, width, height);
        // prepare must run first, because the image uses the margins, sizes and spacing it sets
        // for this window.
        BufferedImage imgWood = Grids.checkeredBoard(marginX, marginY, sW, sH, cols, rows,
                spacing, spacing);
        /*
         * Draw the checkered board onto the background
         */
        g2d.drawImage(imgWood, offsetX, offsetY, null);
    }

}
