/*
 * Fills the area at (offsetX, offsetY) of size sW by sH with light grey, then draws a cols by rows
 * grid inset by marginX and marginY, once prepare has set these.
 */
package world.board.skin;

import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;

import world.board.skin.components.Grids;

public class WormBoard extends RectangleBoard {

	@Override
	public void drawBoard(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi) {
		prepare(t, width, height);
		Color colorGrid = new Color(235, 235, 235);
		g2dBoard.setPaint(colorGrid);
		g2dBoard.fillRect(offsetX, offsetY, sW, sH);
	}

	@Override
	public void drawGrid(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi) {
		prepare(t, width, height);
		// With alpha 50 of 255, the dark lines are faint over the grey.
		Color colorDk = new Color(20, 0, 0, 50);
		Color colorLt = Color.WHITE;
		Grids.rectangleGrid(g2dBoard, width, height, offsetX + marginX, offsetY + marginY,
				cols, rows, spacing, spacing, null, colorDk, colorLt, false);
	}


}
