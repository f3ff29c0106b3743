/*
 * Highlights candidate actions. renderOneAction sends each action to the base drawer's matching
 * highlight method by its type, and highlightPath draws moves as an orange curved path through
 * each listed cell, with a dot on the last one. Every cell id passes through posAfterFlip with the
 * given flip flag.
 */
package game.suchanek.jan.pentagame;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.action.standard.CompositeAction;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.Shapes;
import aiai.core.graphics.XYZ;
import aiai.core.graphics.drawable.AbstractGameDrawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;

import game.chess.actions.MultiStep;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class PentagameDrawer extends AbstractGameDrawer {

    public PentagameDrawer(Game game, int w, int h, EnumSet<DisplayFlag> flags) {
        super(game, w, h, flags);
    }

    @Override
    protected void renderOneAction(ViewerType viewerType, int viewer, Graphics2D g2d, Domain dom, ActionInstance ai, boolean isFlip) {
        int from = ai.fromCell(dom);
        int to = ai.toCell(dom);
        // MultiStep is checked before the display type, so its whole path is drawn whatever
        // displayType returns.
        if (ai instanceof MultiStep) {
            highlightPath(g2d, from, ((MultiStep) ai).path, isFlip);
            return;
        }
        switch (ai.displayType()) {
            case ADD:
                highlightAdd(g2d, to, isFlip);
                break;
            case REMOVE:
                highlightRemove(g2d, from, isFlip);
                break;
            case TRANSLATE:
                // A single translation is drawn as a one-step path; for Translate, from is the
                // game's virtual piece location.
                highlightPath(g2d, from, new int[]{to}, isFlip);
                break;
            case EXCHANGE:
                highlightSwap(g2d, from, to, isFlip);
                break;
            case COMPOSITE:
                // Each part is rendered with the same viewer and flip, recursing into nested
                // composites.
                for (ActionInstance a : ((CompositeAction) ai).actions()) {
                    renderOneAction(viewerType, viewer, g2d, dom, a, isFlip);
                }
                break;
            default:
                break;
        }
    }

    /**
     * tos needs at least one entry, since the final dot is placed on its last one.
     */
    private void highlightPath(Graphics2D g2d, int from, int[] tos, boolean isFlip) {
        List<Point> pts = new ArrayList<>();
        XYZ fpt = posAfterFlip(from, isFlip);
        pts.add(new Point(fpt.x, fpt.y));
        for (int pos : tos) {
            XYZ tpt = posAfterFlip(pos, isFlip);
            pts.add(new Point(tpt.x, tpt.y));
        }
        int r = cellSize / 2;
        Shape p = Shapes.pointsToCurvedPathSquare(pts, r);
        // With cellSize 60 the corner radius is 30, the glow argument 5 and the last min(2, 1) =
        // 1; below 50 integer division makes it 0.
        ImageProcessing.drawWithGlowingOutline(g2d, Color.ORANGE, p, 3, cellSize / 12, Math.min(2, cellSize / 50));

        XYZ posn = posAfterFlip(tos[tos.length - 1], isFlip);
        int sz = cellSize / 3;
        g2d.setColor(Color.ORANGE);
        g2d.fillOval(posn.x - sz / 2, posn.y - sz / 2, sz, sz);
        g2d.setColor(Color.BLACK);
        g2d.drawOval(posn.x - sz / 2, posn.y - sz / 2, sz, sz);
    }
}
