/*
 * Lays out hex board positions for Actual Size May Vary and draws no grid, labels or board.
 * prepare derives cell spacing, origin and frame corners from the window size. createPositions
 * runs prepare, lists the board cells, then appends one hold position and 99 extra positions.
 */
package game.asmv;

import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import world.board.skin.HexBoard;

/**
 * Hex board skin for Actual Size May Vary, with extra positions beside the board
 */
public class ASMVBoardHex extends HexBoard
{
    @Override
    public void drawGrid(final Graphics2D g2dBoard, final Topology t, final int width, final int height, final Color lo, final Color hi)
    {
        // do nothing
    }

    @Override
    public void drawLabels(final Graphics2D g2dBoard, final Topology t, final int width, final int height, final Color lo, final Color hi)
    {
        // do nothing
    }

    @Override
    public void drawBoard(final Graphics2D g2dBoard, final Topology t, final int width, final int height, final Color lo, final Color hi)
    {
        // do nothing
    }

    @Override protected void prepare(int width, int height)
    {
        // With 900x600, maxFit = min(600, 600) = 600, marginOuter = 50 and sz = 500.
        final int maxFit = Math.min(2 * width / 3, height);
        final int marginOuter = maxFit / 12;
        sz = maxFit - 2 * marginOuter;

        final int extraCols = 3;

        // The /2*2+1 step makes spacing odd: with sz 500 and 5 cols, 500/8.5 truncates to 58,
        // giving 59.
        final int spacing = (int) (sz / (extraCols + cols + 0.5)) / 2 * 2 + 1;

        sz = spacing*(cols+extraCols) + spacing/2;  // size

        final Point mid = new Point(width/2, height/2);

        final int u = (int) (0.75 * sz / (rows+2)) / 2 * 2;
        dX = (int) (u * Math.sqrt(3.0)) / 2 * 2;
        dY = (3*u) / 2 / 2 * 2;

        int oX = mid.x - ((cols-extraCols + (rows-1)/2)*dX/2) + dX/2;
        int oY = mid.y + (rows*dY/2) - dY/2;

        origin = new Point(oX, oY);

        // The frame corners lie one step outside the grid, at row -1 or rows and column -1 or
        // cols.
        frame = new Point[4];
        frame[0] = pixel(dX, dY, origin, rows, -1);
        frame[1] = pixel(dX, dY, origin, rows, cols);
        frame[2] = pixel(dX, dY, origin, -1, cols);
        frame[3] = pixel(dX, dY, origin, -1, -1);
    }

    @Override public List<XYZ> createPositions(final Topology t, final int width, final int height)
    {
        final int extraCols = 3;
        prepare(width, height);
        final List<XYZ> positions = new ArrayList<>();

        // Row-major order puts cell (row, col) at index row*cols + col and the hold at index
        // rows*cols.
        for (int row = 0; row < rows; ++row)
        {
            for (int col = 0; col < cols; ++col)
            {
                Point pixel = pixel(dX, dY, origin, row, col);
                positions.add(new XYZ(pixel.x, pixel.y));
            }
        }

        final int maxFit = Math.min(2 * width / 3, height);
        final int marginOuter = maxFit / 12;
        // Unlike prepare, this insets by four margins, and sz keeps this value after the call.
        sz = maxFit - 4 * marginOuter;

        final int spacing = (int) (sz / (extraCols + cols + 0.5)) / 2 * 2 + 1;

        sz = spacing*(cols+extraCols) + spacing/2;  // size

        final int xHold = marginOuter + 7 * spacing;
        final int yHold = 3*marginOuter/2;
        positions.add(new XYZ(xHold, yHold));

        final int extraCells = 99;
        // 33 rows of 3 give 99 positions; columns sit two spacings apart starting at marginOuter,
        // and rows sit 2*(spacing-1) apart.
        for (int j = 0; j < extraCells/extraCols; ++j)
        {
            for (int i = 0; i < extraCols; ++i)
            {
                final int x = marginOuter + 2*i*spacing;
                final int y = marginOuter + 2*j*(spacing-1);
                positions.add(new XYZ(x, y));
            }
        }
        return positions;
    }
}
