/*
 * Lays out and draws a wooden rectangular board. Every draw and position method first calls
 * prepare, which sets the shared spacing, board size, offsets and margins from the current width
 * and height. Because of this, the methods can be called in any order and after any resize. Cell
 * centres are placed by calcPos, and the grid and labels line up with the same cell area inside
 * the wood.
 */
package world.board.skin;

import aiai.core.graphics.WoodTexture;
import aiai.core.graphics.XYZ;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import world.board.skin.components.Grids;
import world.board.skin.components.Labels;

/**
 * A wooden rectangular board with pieces placed in the centre of square cells, row 0 at the
 * bottom. Optional extra columns ("extraBoardColumns") give off-board positions on both sides.
 */
public class RectangleBoard extends BaseBoardSkin
{
    /**
     * These are set by prepare and are valid only for the width and height of the last call. The
     * marginX and marginY fields are not the marginX and marginY methods used in cellSize.
     */
    protected int spacing, sW, sH, offsetX, offsetY, marginX, marginY;
    protected int extraColumns;

    @Override
    public void init(Object resolver, Object json)
    {
        super.init(resolver, json);
        extraColumns = JSONUtilities.findInt(json, "extraBoardColumns", 0);
    }

    /**
     * Worked case: an 800x800 view of an 8x8 board with no extra columns and zero margins. Then cs
     * = 10 and 800/10.5 = 76.19, which gives 76, and the spacing is 77.
     */
    @Override
    public int cellSize(Topology topology, int width, int height)
    {
        // One cell is left round the board for the outer labels
        int rs = topology.dimensions()[1] + 2;
        int cs = topology.dimensions()[0] + extraColumns * 2 + 2;
        int mx = marginX(topology, width, height);
        int my = marginY(topology, width, height);
        // Odd sizes give each cell a centre pixel.
        int spacingX = (int) ((width - mx) / (cs + 0.5)) / 2 * 2 + 1;
        int spacingY = (int) ((height - my) / (rs + 0.5)) / 2 * 2 + 1;
        return Math.min(spacingX, spacingY);
    }

    /**
     * With spacing 77 and 8 columns, sW = 616 + 38 = 654 and offsetX = (800 - 654) >> 1 = 73. The
     * quarter-cell margins on each side together make up the extra half cell added to sW.
     */
    protected void prepare(Topology t, int width, int height)
    {
        spacing = cellSize(t, width, height);
        sW = spacing * cols + spacing / 2;
        sH = spacing * rows + spacing / 2;
        offsetX = (width - sW) >> 1;
        offsetY = (height - sH) >> 1;
        marginX = spacing / 4;
        marginY = spacing / 4;
    }

    protected XYZ calcPos(int width, int height, int col, int row)
    {
        // In the 77-pixel case, column 0 is centred at x = 73 + 19 + 38 = 130. A negative column
        // lies to the left of the board.
        int x = offsetX + marginX + col * spacing + spacing / 2;
        // Rows count upward from the bottom.
        int y = height - offsetY - marginY - row * spacing - spacing / 2 - 1;
        return new XYZ(x, y);
    }

    /**
     * Board cells first, in cell order, then the left extra columns and then the right ones.
     */
    @Override
    protected List<XYZ> createPositions(Topology t, int width, int height)
    {
        List<XYZ> positions = new ArrayList<>();
        prepare(t, width, height);
        for (int cell = 0; cell < t.cellCount(); cell++)
        {
            int[] coords = t.getCell(cell).gridPos;
            positions.add(calcPos(width, height, coords[0], coords[1]));
        }
        // Extra positions go at index cellCount + col * rows + row for the left columns, then
        // cellCount + extraColumns * rows + col * rows + row for the right ones.
        for (int col = 0; col < extraColumns; col++)
            for (int row = 0; row < rows; row++)
                positions.add(calcPos(width, height, -extraColumns + col, row));
        for (int col = 0; col < extraColumns; col++)
            for (int row = 0; row < rows; row++)
                positions.add(calcPos(width, height, cols + col, row));
        return positions;
    }

    @Override
    protected void drawBoard(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi)
    {
        // The wood covers the whole sW by sH area, including the half-cell border, at the same
        // offset the grid uses.
        prepare(t, width, height);
        BufferedImage imgWood = new WoodTexture(sW, sH, lo, hi);
        g2d.drawImage(imgWood, offsetX, offsetY, null);
    }

    @Override
    protected void drawGrid(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi)
    {
        prepare(t, width, height);
        Grids.rectangleGrid(g2d, width, height, offsetX + marginX, offsetY + marginY, cols, rows,
                spacing, spacing, null, lo, hi, false);
    }

    @Override
    protected void drawLabels(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi)
    {
        // The label area ends three quarters of a cell below the bottom edge of the cell rows,
        // where the bottom labels go.
        prepare(t, width, height);
        Labels.labelSquareGrid(g2d, spacing, spacing, cols, rows, Labels.DRAW_LEFT | Labels.DRAW_BOTTOM,
                offsetX + marginX, offsetY + marginY,
                offsetX + marginX + cols * spacing, height - offsetY - marginY + spacing * 3 / 4);
    }
}
