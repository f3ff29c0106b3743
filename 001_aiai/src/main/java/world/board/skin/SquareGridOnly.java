/*
 * Inherits all rendering from RectangleBoard except drawBoard, which it replaces with an empty
 * method so nothing is painted at that step.
 */
package world.board.skin;

import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Show the grid only.
 */
public class SquareGridOnly extends RectangleBoard {

    public SquareGridOnly() {
    }

    @Override
    public void drawBoard(Graphics2D g2dBoard, Topology t, int width, int height, Color colLo, Color colHi) {
        // NOP
    }
}
