/*
 * Draws a square-grid board fitted to the canvas, with player-coloured goal lines on its edges,
 * and computes the pixel position of each cell. Every drawing and position method first calls
 * prepare, which derives the spacing, offsets and margins from the topology and canvas size into
 * inherited fields, so those fields hold valid values only after that call. The goal lines mark
 * the sides that ScaffoldGame checks for a win: white (player 1) on the first and last columns,
 * black (player 2) on the first and last rows.
 */
package game.lannan;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

import world.board.skin.RectangleBoard;
import world.board.skin.components.Cells;
import world.board.skin.components.Labels;

//------------------------------------------------------------------------------

public class ScaffoldBoard extends RectangleBoard {
    /**
     * Uses 90% of each dimension and forces the spacing to be odd. For width 600 and 10 columns,
     * 54 stays 54 and becomes 55; a raw 53.x gives 53, which rounds down to 52 and becomes 53. The
     * smaller of the two axes wins, so square cells fit both ways.
     */
    @Override
    public int cellSize(final Topology topology, final int width,
                        final int height) {
        final int r = topology.dimensions()[1];
        final int c = topology.dimensions()[0];
        final int spacingX = (((int) (width * .9 / c)) / 2) * 2 + 1;
        final int spacingY = (((int) (height * .9 / r)) / 2) * 2 + 1;
        return Math.min(spacingX, spacingY);
    }

    @Override
    public void prepare(final Topology t, final int width, final int height) {
        spacing = cellSize(t, width, height);

        sW = spacing * cols;
        sH = spacing * rows;

        // Centres the grid: with width 600, spacing 55 and 10 columns, sW is 550, offsetX is 25
        // and marginX is 27, so the first grid line lies at x=52.
        offsetX = ((width - sW) >> 1);
        offsetY = ((height - sH) >> 1);

        marginX = (spacing / 2);
        marginY = (spacing / 2);
    }

    //--------------------------------------------------------------------------


    @Override
    public void drawBoard(final Graphics2D g2d, final Topology t, final int width, final int height,
            final Color lo, final Color hi) {
        // Paints the whole canvas graphite, covering any earlier content.
        prepare(t, width, height);

        g2d.setColor(Colours.GRAPHITE.getColour());
        g2d.fillRect(0, 0, width, height);

    }

    //------------------------------------------------------------------------------


    @Override
    public void drawGrid(final Graphics2D g2d, final Topology t, final int width, final int height,
            final Color lo, final Color hi) {
        prepare(t, width, height);

        final int left = offsetX + marginX;
        final int top = offsetY + marginY;

        // The goal lines sit on the outer edge of the grid area, half a cell beyond the outermost
        // grid lines. They span only from the first to the last grid line, and they are drawn
        // before the grid so that the grid lines overlay them.
        Line2D.Float wgoal1 = new Line2D.Float(offsetX, top, offsetX, top + spacing * (rows - 1));
        ImageProcessing.drawWithGlowingOutline(g2d, Colours.WHITE.getColour(), wgoal1, 9, 19, 2);

        Line2D.Float wgoal2 = new Line2D.Float(width - offsetX, top, width - offsetX, top + spacing * (rows - 1));
        ImageProcessing.drawWithGlowingOutline(g2d, Colours.WHITE.getColour(), wgoal2, 9, 19, 2);

        Line2D.Float bgoal1 = new Line2D.Float(left, (offsetY), left + spacing * (cols - 1), offsetY);
        ImageProcessing.drawWithGlowingOutline(g2d, Colours.BLACK.getColour(), bgoal1, 9, 19, 2);

        Line2D.Float bgoal2 = new Line2D.Float(left, (height - offsetY), left + spacing * (cols - 1), height - offsetY);
        ImageProcessing.drawWithGlowingOutline(g2d, Colours.BLACK.getColour(), bgoal2, 9, 19, 2);

        // Each grid line runs from the first to the last line on the other axis, so no stub sticks
        // out past the outermost lines.
        for (int col = 0; col < cols; col++) {
            final Line2D.Float line = new Line2D.Float(left + (col * spacing), top, left + col * spacing,
                    top + spacing * (rows - 1));
            ImageProcessing.drawWithGlowingOutline(g2d, Colours.ALICE_BLUE.getColour(), line, 1, 9, 2);
        }

        for (int row = 0; row < rows; row++) {
            final Line2D.Float line = new Line2D.Float(left, (top + row * spacing), left + spacing * (cols - 1), top + spacing * row);
            ImageProcessing.drawWithGlowingOutline(g2d, Colours.ALICE_BLUE.getColour(), line, 1, 9, 2);
        }

        g2d.setColor(Colours.SILVER.getColour());
        final int r = spacing / 10;

        // Marks each position with a silver dot in a graphite outline, at a radius of one tenth of
        // the spacing.
        for (final XYZ cell : getPositions()) {
            g2d.setColor(Colours.SILVER.getColour());
            g2d.fillOval(cell.x - r, cell.y - r, 2 * r, 2 * r);
            g2d.setColor(Colours.GRAPHITE.getColour());
            g2d.drawOval(cell.x - r, cell.y - r, 2 * r, 2 * r);
        }
    }

    @Override
    public void drawLabels(final Graphics2D g2d, final Topology t, final int width, final int height,
            final Color lo, final Color hi) {
        prepare(t, width, height);

        // Labels the grid twice with the same spacing and size, from different anchors: the second
        // call starts at offsetX rather than offsetX + marginX and moves its last anchor up by
        // marginY.
        Labels.labelSquareGrid
                (g2d,
                        spacing,
                        spacing,
                        cols,
                        rows,
                        48,
                        offsetX + marginX,
                        offsetY + marginY,
                        offsetX + marginX + (cols - 1) * spacing,
                        height - (offsetY) + spacing / 2 + 3
                );

        Labels.labelSquareGrid
                (g2d,
                        spacing,
                        spacing,
                        cols,
                        rows,
                        192,
                        offsetX,
                        offsetY + marginY,
                        offsetX + marginX + (cols - 1) * spacing,
                        height - (offsetY) - marginY + spacing / 2 + 3
                );
    }

    //------------------------------------------------------------------------------

    /** Draws the handicap dots on the board. */
    @Override
    public void drawHandicaps(final Graphics2D g2dBoard, final Topology t, final int width, final int height,
            final Color lo, final Color hi) {
        // Boards with fewer than four rows get no dots.
        if (rows < 4) // Too small for dots.
        {
            return;
        }

        prepare(t, width, height);

        final int r = spacing / 16;

        int x, y;

        // Centre dot for odd boards
        if ((cols & 1) == 1) {
            x = offsetX + marginX + (cols / 2) * spacing;
            y = offsetY + marginY + (cols / 2) * spacing;

            g2dBoard.setPaint(lo);
            g2dBoard.fillArc(x - r, y - r, 2 * r + 1, 2 * r + 1, 0, 360);
        }

        // The corner dots sit cols/4 lines in from each edge: for 9 columns, dotOff is 2, so dots
        // sit at indices 2 and 6 on both axes. Because the four dots are symmetric, measuring rows
        // from the top gives the same points as calcPos, which counts them from the bottom.
        if (rows > 8) {
            final int dotOff = cols / 4;

            g2dBoard.setPaint(lo);
            x = offsetX + marginX + dotOff * spacing;
            y = offsetY + marginY + dotOff * spacing;
            g2dBoard.fillArc(x - r, y - r, 2 * r + 1, 2 * r + 1, 0, 360);
            x = offsetX + marginX + (cols - 1 - dotOff) * spacing;
            y = offsetY + marginY + dotOff * spacing;
            g2dBoard.fillArc(x - r, y - r, 2 * r + 1, 2 * r + 1, 0, 360);
            x = offsetX + marginX + dotOff * spacing;
            y = offsetY + marginY + (rows - 1 - dotOff) * spacing;
            g2dBoard.fillArc(x - r, y - r, 2 * r + 1, 2 * r + 1, 0, 360);
            x = offsetX + marginX + (cols - 1 - dotOff) * spacing;
            y = offsetY + marginY + (rows - 1 - dotOff) * spacing;
            g2dBoard.fillArc(x - r, y - r, 2 * r + 1, 2 * r + 1, 0, 360);
        }
    }

    /**
     * Row 0 lies at the bottom. With height 600, offsetY 25, marginY 27 and spacing 55, row 0 maps
     * to y=547 and row 1 to y=492. A negative col gives an x left of the first grid line.
     */
    @Override
    protected XYZ calcPos(final int width, final int height, final int col, final int row) {
        final int x = offsetX + marginX + col * spacing;
        final int y = height - offsetY - marginY - (row * spacing) - 1;
        return new XYZ(x, y);
    }

    /**
     * On-board cells come first, then the extra columns on the left, then those on the right, each
     * filled column by column. Callers that index this list by cell number depend on that order.
     */
    @Override
    public List<XYZ> createPositions(final Topology t, final int width, final int height) {
        final List<XYZ> positions = new ArrayList<>();

        prepare(t, width, height);

        Cells.generateCells
                (
                        positions,
                        t,
                        offsetX + marginX,
                        offsetY + marginY,
                        width,
                        height,
                        spacing,
                        true
                );

        // Prepare off-board cells. Some games use pieces waiting off-board.
        // These can be drawn off-board if skins put valid graphics there.
        for (int col = 0; col < extraColumns; ++col) {
            // With extraColumns 1, this loop fills column -1, one spacing left of the grid.
            for (int row = 0; row < rows; ++row) {
                positions.add(calcPos(width, height, -extraColumns + col, row));
            }
        }

        for (int col = 0; col < extraColumns; ++col) {
            for (int row = 0; row < rows; ++row) {
                // These columns start right after the last grid column: with 10 columns and
                // extraColumns 1, this is column 10.
                positions.add(calcPos(width, height, cols + col, row));
            }
        }

        return positions;
    }
}
