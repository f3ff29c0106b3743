/*
 * Lays out and paints a square board whose stones sit on grid intersections. cellSize picks an odd
 * spacing that fits the board, widened by extra columns, into 90% of the draw area. prepare turns
 * that spacing into the centring offsets and half-spacing margins that the drawing and position
 * methods read, and each of them calls it first. createPositions returns one position per cell and
 * then one extra hold position to the right of the board.
 */
package game.LBM.asli;

import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import world.board.skin.RectangleBoard;
import world.board.skin.components.Cells;
import world.board.skin.components.Grids;
import world.board.skin.components.Labels;

/**
 * Override default estimates due to margins, and add a hold cell.
 * <p>
 * Valid for rows = columns >= 4.
 */
public class AsliBoard extends RectangleBoard {
	/**
	 * We scale to fit the draw space, taking account of the margin.
	 */
	@Override
	public int cellSize(Topology topology, final int width, final int height) {
		// The fitted width is widened by extraColumns on each side; rows are fitted as they are.
		final int r = topology.dimensions()[1], c = topology.dimensions()[0] + extraColumns * 2;
		// Each spacing is rounded down to even and then has one added, so it is always odd; e.g.
		// width 800 with c = 10 gives 720 / 10.5 = 68.57, then 68, then 69.
		final int
		spacingX = (int)(width  * 0.9 / (c + 0.5)) / 2 * 2 + 1,
		spacingY = (int)(height * 0.9 / (r + 0.5)) / 2 * 2 + 1;
		// Taking the smaller spacing keeps cells square and the board inside both dimensions.
		return Math.min(spacingX, spacingY);
	}

	@Override
	public void prepare(final Topology t, final int width, final int height) {
		spacing = cellSize(t, width, height);
		sW = spacing * cols;
		sH = spacing * rows;
		// Half of the leftover space on each axis becomes the offset, which centres the board.
		offsetX = width - sW >> 1;
		offsetY = height - sH >> 1;
		// Intersections sit half a spacing in from the board edge, so a spacing of 69 gives a
		// margin of 34.
		marginX = spacing / 2;
		marginY = spacing / 2;
	}

	@Override
	public void drawBoard(final Graphics2D g2d, final Topology t, final int width, final int height
						, final Color lo, final Color hi
						) {
		prepare(t, width, height);
		g2d.setColor(new Color(167, 147, 112));
		g2d.fillRect(0, 0, width, height);
	}

	// Draw a bordering rectangle (Asli boards always have a border).
	@Override
	public void drawGrid(final Graphics2D g2d, final Topology t, final int width, final int height
						, final Color lo, final Color hi
						) {
		prepare(t, width, height);
		g2d.setColor(Color.BLACK);
		final int
		x = offsetX + marginX - 1
		, y = offsetY + marginY - 1;
		// The border starts one pixel outside the first intersection and is three pixels wider and
		// taller than the grid span, so it frames the outer lines instead of drawing over them.
		g2d.drawRect(x, y, (cols - 1) * spacing + 3, (rows - 1) * spacing + 3);
		// The grid has cols - 1 by rows - 1 squares, so its lines cross at cols by rows points,
		// where stones go.
		Grids.rectangleGrid(g2d, width, height, offsetX + marginX, offsetY + marginY
						   , cols - 1, rows - 1, spacing, spacing
						   , null, new Color(0, 0, 0, 0), Color.BLACK
						   , false
						   );
	}

	// Don't actually place them in the cells.
	@Override
	public void drawLabels(final Graphics2D g2d, final Topology t, final int width, final int height
						 , final Color lo, final Color hi
						 ) {
		prepare(t, width, height);
		Labels.labelSquareGrid(g2d, spacing, spacing, cols, rows, 48, offsetX + marginX, offsetY + marginY, offsetX + marginX + (cols - 1) * spacing, height - offsetY + spacing / 2 + 3);
		Labels.labelSquareGrid(g2d, spacing, spacing, cols, rows, 192, offsetX, offsetY + marginY, offsetX + marginX + (cols - 1) * spacing, height - offsetY - marginY + spacing / 2 + 3);
	}

	// Star points; none for boards under 4 rows or with 6 rows.
	@Override
	public void drawHandicaps(Graphics2D g2dBoard, final Topology t, final int width, final int height, Color lo, Color hi) {
		if(rows < 4 || rows == 6) return;

		prepare(t, width, height);
		g2dBoard.setColor(Color.BLACK);
		// The dot radius scales with spacing; a spacing of 69 gives radius 4 and a 9-pixel dot.
		final int r = spacing / 16;
		// A centre dot for 5 columns and for odd widths above 8, e.g. at (4,4) on 9 by 9 or (9,9)
		// on 19 by 19.
		if(cols == 5 || cols > 8 && isOdd(cols)) drawDot(g2dBoard, cols / 2, rows / 2, r);
		if(cols >= 15) {
			final int
			i1 = 3
			, i2 = cols - i1 - 1
			, mid = cols / 2;
			drawDot(g2dBoard, i1, i1, r);
			// Side midpoints are drawn only for even widths of 15 or more; odd widths get the
			// centre dot instead.
			if(!isOdd(cols)) drawDot(g2dBoard, i1, mid, r);
			drawDot(g2dBoard, i1, i2, r);
			if(!isOdd(cols)) drawDot(g2dBoard, mid, i1, r);
			if(!isOdd(cols)) drawDot(g2dBoard, mid, i2, r);
			drawDot(g2dBoard, i2, i1, r);
			if(!isOdd(cols)) drawDot(g2dBoard, i2, mid, r);
			drawDot(g2dBoard, i2, i2, r);
		} else if(cols >= 13) {
			final int
			i1 = 3
			, i2 = cols - i1 - 1;
			drawDot(g2dBoard, i1, i1, r);
			drawDot(g2dBoard, i1, i2, r);
			drawDot(g2dBoard, i2, i1, r);
			drawDot(g2dBoard, i2, i2, r);
		} else if(cols >= 9) {
			final int
			i1 = 2
			, i2 = cols - i1 - 1;
			drawDot(g2dBoard, i1, i1, r);
			drawDot(g2dBoard, i1, i2, r);
			drawDot(g2dBoard, i2, i1, r);
			drawDot(g2dBoard, i2, i2, r);
		} else if(cols >= 5) {
			final int
			i1 = 2
			, i2 = cols - i1 - 1;
			drawDot(g2dBoard, i1, i1, r);
			drawDot(g2dBoard, i1, i2, r);
			drawDot(g2dBoard, i2, i1, r);
			drawDot(g2dBoard, i2, i2, r);
		}
	}

	static private final boolean isOdd(int val) {
		return 1 == (val & 1) ? true : false;
	}

	final private void drawDot(Graphics2D g2dBoard, int row, int col, int r) {
		final int
		x = offsetX + marginX + col * spacing
		, y = offsetY + marginY + row * spacing;
		// A 360-degree fillArc draws a filled disc of diameter 2r + 1 centred on the intersection.
		g2dBoard.fillArc(x - r, y - r, 2 * r + 1, 2 * r + 1, 0, 360);
	}
	
	@Override
    protected XYZ calcPos(final int width, final int height, final int col, final int row) {
		// Rows count upwards from the bottom grid line, unlike drawDot, which measures rows down
		// from the top.
		final int
		x = offsetX + marginX + col * spacing
		, y = height - offsetY - marginY - row * spacing - 1;
		return new XYZ(x, y);
	}
	
	@Override
	public List<XYZ> createPositions(Topology t, int width, int height) {
		List<XYZ> positions = new ArrayList<>();
		prepare(t, width, height);
		Cells.generateCells(positions, t, offsetX + marginX, offsetY + marginY, width, height, spacing, true);
		// Hold
		final int
		x = offsetX + marginX + cols * spacing + spacing / 2
		, y = offsetY + marginY;
		// Appended last, the hold position's index equals the cell count, which AsliGame.holdCell
		// returns; it sits a spacing and a half right of the last column, level with the top row.
		positions.add(new XYZ(x, y));
		return positions;
	}
}
