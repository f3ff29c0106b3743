/*
 * Lays out square board positions for Actual Size May Vary and draws no grid, labels or board.
 * cellSize picks an odd spacing, and prepare centres the board with three extra columns reserved
 * on its left. createPositions lists the board cells, then one hold position and 99 extra
 * positions.
 */
package game.asmv;

import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import world.board.skin.RectangleBoard;

public class ASMVBoardSquare extends RectangleBoard
{
    @Override public void drawGrid(final Graphics2D g2dBoard, final Topology t, final int width, final int height, final Color lo, final Color hi)
    {
        // do nothing
    }

    @Override public void drawLabels(final Graphics2D g2dBoard, final Topology t, final int width, final int height, final Color lo, final Color hi)
    {
        // do nothing
    }

    @Override public void drawBoard(final Graphics2D g2dBoard, final Topology t, final int width, final int height, final Color lo, final Color hi)
    {
        // do nothing
    }

    @Override public int cellSize(Topology topology, int width, int height)
    {
        //noinspection SuspiciousNameCombination
        final int rs = topology.dimensions()[1] + 3;
        //noinspection SuspiciousNameCombination
        final int cs = topology.dimensions()[0] + 3;
        final int mX = marginX(topology, width, height);
        final int mY = marginY(topology, width, height);
        // Both counts include three extra cells. Each spacing is forced odd and the smaller one
        // wins: with width 600 less margin 40 over 8.5 columns, 560/8.5 truncates to 65, which
        // stays 65.
        final int spacingX = (int) ((width - mX) / (cs + 0.5)) / 2 * 2 + 1;
        final int spacingY = (int) ((height - mY) / (rs + 0.5)) / 2 * 2 + 1;
        return Math.min(spacingX, spacingY);
    }

    @Override protected void prepare(Topology t, int width, int height)
    {
        final int extraCols = 3;

        spacing = cellSize(t, width, height);

        sW = spacing * (cols + extraCols) + spacing/2;
        sH = spacing * rows + spacing/2;

        // Centring sW and then shifting right by three spacings leaves the extra columns to the
        // left of the board.
        offsetX = ((width - sW) >> 1) + extraCols*spacing;
        offsetY = (height - sH) >> 1;

        marginX = spacing / 4;
        marginY = spacing / 4;
    }

    @Override protected List<XYZ> createPositions(Topology t, int width, int height)
    {
        final List<XYZ> positions = new ArrayList<>();
        prepare(t, width, height);

        for (int c = 0; c < t.cellCount(); ++c)
        {
            // Cells fill rows of cols from the bottom up, since y is measured from height; with
            // cols 5, cell 7 is column 2, row 1.
            final int i = c % cols;
            final int j = c / cols;
            final int x = offsetX
                    + marginX
                    + i * spacing
                    + spacing / 2;
            final int y = height
                    - offsetY
                    - marginY
                    - j * spacing
                    - spacing / 2
                    - 1;

            positions.add(new XYZ(x, y));
        }

        // With spacing 41 the hold sits at (200, 60). The extras sit at x 40, 80 and 120, stepping
        // 40 down per row for 33 rows.
        final int xHold = 5*(spacing-1);
        final int yHold = 3*(spacing-1)/2;
        positions.add(new XYZ(xHold, yHold));

        final int extraCols = 3;
        final int extraCells = 99;

        for (int j = 0; j < extraCells/extraCols; ++j)
        {
            for (int i = 0; i < extraCols; ++i)
            {
                final int x = (i+1)*(spacing-1);
                final int y = (j+1)*(spacing-1);
                positions.add(new XYZ(x, y));
            }
        }
        return positions;
    }
}
