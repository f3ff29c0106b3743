/*
 * Draws one action over the board. Action index 0 highlights its target cell. Index 1 draws a
 * glowing curved route through the cells of a Sow action's path and ends it with a dot. Other
 * indices draw nothing.
 */
package game.kane_kr.evl;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.Shapes;
import aiai.core.graphics.XYZ;
import aiai.core.graphics.drawable.AbstractGameDrawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class EvlDrawer extends AbstractGameDrawer {

    public EvlDrawer(final Game game, final int w, final int h, final EnumSet<DisplayFlag> flags) {
        super(game, w, h, flags);
    }

    @Override
    protected void renderOneAction(ViewerType viewerType, final int viewer, final Graphics2D g2d, final Domain dom,
                                   final ActionInstance ai, final boolean isFlip) {
        final int from = ai.fromCell(dom);
        final int to = ai.toCell(dom);
        switch (ai.idx()) {
            // Only the destination is marked here, so the computed origin cell goes unused in this
            // case.
            case 0 -> highlightAdd(g2d, to, isFlip);
            case 1 -> {
                final Sow jump = (Sow) ai;
                final int[] tos = jump.path;

                final List<Point> pts = new ArrayList<>();

                XYZ fpt = posAfterFlip(from, isFlip);
                pts.add(new Point(fpt.x, fpt.y));
                for (int i = 1; i < tos.length; ++i) {
                    final XYZ tpt = posAfterFlip(tos[i], isFlip);
                    pts.add(new Point(tpt.x, tpt.y));
                }
                // Corners bend with half a cell as radius. With cellSize 60 this gives r = 30,
                // cellSize / 12 = 5 and min(2, 60 / 50) = 1.
                final int r = cellSize / 2;
                final Shape p = Shapes.pointsToCurvedPathSquare(pts, r);
                ImageProcessing.drawWithGlowingOutline(g2d, Colours.BLUE.getColour(), p, 3, cellSize / 12, Math.min(2, cellSize / 50));

                final XYZ posn = posAfterFlip(tos[tos.length - 1], isFlip);
                // The end marker is an orange disc a third of a cell across with a black rim,
                // centred on the last path cell.
                final int sz = cellSize / 3;
                g2d.setColor(Color.ORANGE);
                g2d.fillOval(posn.x - sz / 2, posn.y - sz / 2, sz, sz);
                g2d.setColor(Color.BLACK);
                g2d.drawOval(posn.x - sz / 2, posn.y - sz / 2, sz, sz);
            }

        }
    }
}
