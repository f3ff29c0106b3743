package world.board.skin;

import aiai.core.graphics.WoodTexture;
import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import world.board.skin.components.Cells;
import world.board.skin.components.Grids;
import world.board.skin.components.Labels;

/**
 * A Go board.
 */
public class GoBoard
        extends RectangleBoard
{
    /**
     * Calculate the appropriate cell size for the current display.
     * @return the cell size
     */
    @Override
    public int cellSize(Topology topology, int width, int height)
    {
        int r = topology.dimensions()[1];
        int c = topology.dimensions()[0] + extraColumns * 2;
        // Odd spacing so lines sit on a centre pixel
        int spacingX = (int) ((width * 0.9) / (c + 0.5)) / 2 * 2 + 1;
        int spacingY = (int) ((height * 0.9) / (r + 0.5)) / 2 * 2 + 1;
        return Math.min(spacingX, spacingY);
    }

    @Override
    public void prepare(Topology t, int width, int height)
    {
        // Initialise variables
        spacing = cellSize(t, width, height);
        // Full image size
        sW = spacing * cols;
        sH = spacing * rows;
        // Offsets of start of grid with edge
        offsetX = (width - sW) >> 1;
        offsetY = (height - sH) >> 1;
        // Margins from start of grid to start of board
        marginX = spacing / 2;
        marginY = spacing / 2;
    }

    @Override
    public void drawBoard(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi)
    {
        // Initialise variables
        prepare(t, width, height);
        /*
         * Create an image
         */

        BufferedImage imgWood = new WoodTexture(sW, sH, lo, hi);
        // Draw the wood onto the background
        g2d.drawImage(imgWood, offsetX, offsetY, null);
    }

    /**
     * Draw the lines of the board.
     */
    @Override
    public void drawGrid(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi)
    {
        prepare(t, width, height);
        // cols lines enclose cols - 1 gaps, hence the minus one.
        Grids.rectangleGrid(g2d, width, height, offsetX + marginX, offsetY + marginY, cols - 1,
                rows - 1, spacing, spacing, null, lo, hi, false);
    }

    /**
     * Draw the labels around the board.
     */
    @Override
    public void drawLabels(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi)
    {
        prepare(t, width, height);
        // Labels across the bottom
        Labels.labelSquareGrid(g2d, spacing, spacing, cols, rows, 48, offsetX + marginX,
                offsetY + marginY, offsetX + marginX + (cols - 1) * spacing,
                (height - offsetY) + ((spacing) / 2) + 3);
        // Labels down the side
        Labels.labelSquareGrid(g2d, spacing, spacing, cols, rows, 192, offsetX,
                offsetY + marginY, offsetX + marginX + (cols - 1) * spacing,
                (height - offsetY) - (marginY) + ((spacing) / 2) + 3);
    }

    /**
     * Draw the handicap points on the board.
     */
    @Override
    public void drawHandicaps(Graphics2D g2dBoard, Topology t, int width, int height, Color lo,
            Color hi)
    {
        // Boards with fewer than 4 rows get no points at all.
        if (rows < 4) return;
        prepare(t, width, height);
        // A diameter of 2r + 1 is odd, so each dot centres on the line pixel. With spacing 37, r
        // is 2 and the dot is 5 pixels wide.
        int r = spacing / 16;
        // The centre point is drawn only when there is a middle column.
        if ((cols & 1) == 1)
        {
            int x = offsetX + marginX + ((cols / 2) * spacing);
            int y = offsetY + marginY + ((cols / 2) * spacing);
            g2dBoard.setPaint(lo);
            g2dBoard.fillArc(x - r, y - r, 2 * r + 1, 2 * r + 1, 0, 360);
        }
        if (rows > 8)
        {
            // The corner points sit cols/4 lines in from each edge. For 19 columns that is lines 4
            // and 14.
            int dotOff = cols / 4;
            g2dBoard.setPaint(lo);
            int x = offsetX + marginX + (dotOff * spacing);
            int y = offsetY + marginY + (dotOff * spacing);
            g2dBoard.fillArc(x - r, y - r, 2 * r + 1, 2 * r + 1, 0, 360);
            x = offsetX + marginX + ((cols - 1 - dotOff) * spacing);
            y = offsetY + marginY + (dotOff * spacing);
            g2dBoard.fillArc(x - r, y - r, 2 * r + 1, 2 * r + 1, 0, 360);
            x = offsetX + marginX + (dotOff * spacing);
            y = offsetY + marginY + ((rows - 1 - dotOff) * spacing);
            g2dBoard.fillArc(x - r, y - r, 2 * r + 1, 2 * r + 1, 0, 360);
            x = offsetX + marginX + ((cols - 1 - dotOff) * spacing);
            y = offsetY + marginY + ((rows - 1 - dotOff) * spacing);
            g2dBoard.fillArc(x - r, y - r, 2 * r + 1, 2 * r + 1, 0, 360);
        }
    }

    @Override
    protected XYZ calcPos(int width, int height, int col, int row)
    {
        int x = offsetX + marginX + col * spacing;
        // Row 0 is at the bottom. The -1 maps the height to the last pixel row.
        int y = height - offsetY - marginY - row * spacing - 1;
        return new XYZ(x, y);
    }

    /**
     * Create the screen positions of the cells and return them
     * @param t the topology to use as a basis for the posns
     * @param width - the width of the screen
     * @param height - the height of the screen.
     */
    @Override
    public List<XYZ> createPositions(Topology t, int width, int height)
    {
        List<XYZ> positions = new ArrayList<>();
        prepare(t, width, height);
        Cells.generateCells(positions, t, offsetX + marginX, offsetY + marginY,
                width, height, spacing, true);

        // Add positions for the extra columns on left and right
        // Off the LHS
        for (int col = 0; col < extraColumns; col++)
        {
            for (int row = 0; row < rows; row++)
            {
                positions.add(calcPos(width, height, -extraColumns + col, row));
            }
        }
        // Off the RHS
        for (int col = 0; col < extraColumns; col++)
        {
            for (int row = 0; row < rows; row++)
            {
                positions.add(calcPos(width, height, cols + col, row));
            }
        }
        return positions;
    }
}
