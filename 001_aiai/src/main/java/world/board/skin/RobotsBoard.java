package world.board.skin;

import aiai.core.graphics.FeltTexture;
import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import world.board.skin.components.Grids;

/**
 * Rectangular grid board, with no frame and rectangular backplate. The fill
 * colours of the background can be specified by the client.
 */
public class RobotsBoard extends BaseBoardSkin {
    // Cached derived parameters (set by prepare())
    protected int spacing;
    protected int sW;
    protected int sH;
    protected int offsetX;
    protected int offsetY;
    protected int marginX;
    protected int marginY;

    public RobotsBoard() {
    }

    /**
     * Computes the layout shared by drawGrid and createPositions, so both must call it first with
     * the same size. Half a cell is added to each side so the grid is centred with a quarter-cell
     * margin, e.g. spacing 40, cols 8 gives sW 340 and marginX 10.
     */
    protected void prepare(Topology t, int width, int height) {
        spacing = cellSize(t, width, height);
        sW = spacing * cols + (spacing / 2);
        sH = spacing * rows + (spacing / 2);
        // The shift halves the leftover space to centre the grid; if it doesn't fit, the offset is
        // negative.
        offsetX = (width - sW) >> 1;
        offsetY = (height - sH) >> 1;
        marginX = spacing / 4;
        marginY = spacing / 4;
    }

    /**
     * Draws the "board".
     *
     * For this board, it is not solid.
     */
    @Override
    public void drawBoard(Graphics2D g2dBoard, Topology t, int width, int height, Color colLo, Color colHi) {
        // NOP
    }

    @Override
    public void drawGrid(Graphics2D g2dBoard, Topology t, int width, int height, Color colLo, Color colHi) {
        // The client colours are not used; the grid is always green and yellow.
        prepare(t, width, height);
        Color colorLt = Color.GREEN;
        Color colorDk = Color.YELLOW;

        // draw grid
        Grids.rectangleGrid(g2dBoard, width, height, offsetX + marginX, offsetY + marginY, cols, rows, spacing, spacing, null, colorDk, colorLt, false);
    }

    @Override
    public void drawLabels(Graphics2D g2dBoard, Topology t, int width, int height, Color colLo, Color colHi) {
        // NOP
    }

    /**
     * Create the positions of the cells on the board, used for re-drawing.
     *
     * (0,0) is the bottom left corner.
     */
    @Override
    public List<XYZ> createPositions(Topology t, int width, int height) {
        List<XYZ> positions = new ArrayList<XYZ>();
        prepare(t, width, height);

        // Cells fill row by row from the bottom left, cols cells per row, so cellCount should
        // match cols times rows.
        for (int c = 0; c < t.cellCount(); c++) {
            int i = c % cols;
            int j = c / cols;

            int x = offsetX + marginX + i * spacing + spacing / 2;
            // Screen y grows downward, so rows are counted up from the bottom edge, with -1 for
            // the last pixel row.
            int y = height - offsetY - marginY - j * spacing - spacing / 2 - 1; // board (0,0) is screen (0, height -1)

            positions.add(new XYZ(x, y));
        }
        return positions;
    }

    /**
     * Draw the backplate (grey by default).
     */
    @Override
    public BufferedImage drawTable(Topology t, int width, int height, Color colLo, Color colHi) {
        BufferedImage backplate = null;
        // Both colours are needed for a custom background; if either is null, grey is used.
        if (colLo != null && colHi != null) {
            backplate = FeltTexture.createArbitraryBackground(colLo, colHi, width, height);
        } else {
            backplate = FeltTexture.createGreyscaleBackground(width, height);
        }
        return backplate;
    }
}
