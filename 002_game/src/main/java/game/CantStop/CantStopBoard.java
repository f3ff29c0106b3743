/*
 * Paints the CantStop board image. It fills the image black, draws a glowing purple line along
 * each column from 2 to 12, and puts a purple-ringed black dot on each climbing cell. Positions
 * come from the inherited posns, indexed by cell id. Cells are found through topology descriptions
 * of the form "column/row".
 */
package game.CantStop;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;

import world.board.skin.NewBoardSkin;

public class CantStopBoard extends NewBoardSkin
    {
    protected void drawBoard(final Graphics2D g2dBoard,
                             final Topology t,
                             final int width, final int height,
                             final Color lo, final Color hi,
                             final Object json)
        {
        g2dBoard.setColor(Color.BLACK);
        g2dBoard.fillRect(0,0,width,height);

        // The dot size is a fiftieth of the board width, so a 1000 px board gives 20 px dots.
        final int diam = width/50;

        for (int col=2; col<=12; ++col)
            {
            // Column heights grow by two up to column 7 and then shrink: column 2 has 3 rows,
            // column 7 has 13 and column 12 has 3. The line runs from the top row, size, down to
            // row 1.
            final int size = (col<=7) ? ((2*col)-1) : (27-(2*col));
            final XYZ p1 = posns.get(t.descriptionToCell(col+"/"+size).cellId);
            final XYZ p2 = posns.get(t.descriptionToCell(col+"/1").cellId);
            ImageProcessing.drawWithGlowingOutline(g2dBoard,
                                                   Colours.PURPLE.getColour(),
                                                   new Line2D.Double(p1.x,p1.y,p2.x,p2.y),5,25,5);
            }

        for (final int cell : t.liveCells())
            {
            // The perm, stop and roll cells and row 0 get no dot, so only the climbing track is
            // marked.
            if (t.cellToDescription(cell).startsWith("perm") ||
                t.cellToDescription(cell).startsWith("stop") ||
                t.cellToDescription(cell).startsWith("roll") ||
                t.cellToDescription(cell).endsWith("/0"))
                continue;

            final XYZ cellPos = posns.get(cell);
            // diam/2 uses integer division, so with diam 21 the dot starts 10 px up and left of
            // the cell position.
            final Shape s = new Ellipse2D.Double(cellPos.x-diam/2,
                                                 cellPos.y-diam/2,
                                                 diam,
                                                 diam);
            g2dBoard.setColor(Color.BLACK);
            g2dBoard.fill(s);
            ImageProcessing.drawWithGlowingOutline(g2dBoard,
                                                   Colours.PURPLE.getColour(),
                                                   s,5,25,5);
            }
        }
    }
