/*
 * Draws the on-board hint for one candidate action, choosing what to draw from the action's idx
 * value. Moves and canters get a blue dot with a black ring on the destination. Jump captures and
 * charges also put a red "x" on every captured cell and trace a glowing curved path from the
 * origin through the intermediate hops to the destination, then add the same dot. Cell positions
 * come from posAfterFlip, so the drawing follows a flipped board, and every size is scaled from
 * the inherited cellSize. Any other action type is drawn by the superclass.
 */
package game.parker;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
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
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class CamelotGameDrawer extends AbstractGameDrawer {
    public CamelotGameDrawer(Game game, int width, int height, EnumSet<DisplayFlag> flags) {
        super(game, width, height, flags);
    }
    /**
     * The case labels are the IDX constants of the action classes, so each must be a compile-time
     * constant and distinct from the others in this switch.
     */
    @Override
    protected void renderOneAction(ViewerType viewerType, int viewer, Graphics2D g2d, Domain dom, ActionInstance ai, boolean isFlip)
    {
        int from = ai.fromCell(dom);
        int to = ai.toCell(dom);
        switch(ai.idx()) {
            // The dot is a third of a cell wide and centred on the destination: with cellSize 60,
            // sz is 20 and the oval spans from posn.x-10 to posn.x+10.
            case Move.IDX,Canter.IDX:
                XYZ posn = posAfterFlip(to,isFlip);
                // posAfterFlip can yield null here, and then nothing is drawn for the action.
                if (posn == null) return;
                int sz = cellSize / 3;
                g2d.setColor(Color.BLUE);
                g2d.fillOval(posn.x - sz / 2, posn.y - sz / 2, sz, sz);
                g2d.setColor(Color.BLACK);
                g2d.drawOval(posn.x - sz / 2, posn.y - sz / 2, sz, sz);
                break;
            case JumpCapture.IDX:
                JumpCapture jump = (JumpCapture) ai;
                // One red marker is drawn per captured cell, with the captures board iterated as
                // boxed cell indices.
                for (Integer integer : jump.captures) {
                    int cell = integer;
                    BufferedImage front = FontUtilities.createTextImage("x", 1.0, Color.RED, cellSize / 3, cellSize / 3);
                    posn = posAfterFlip(cell,isFlip);
                    // Subtracting half the image size centres the marker on the cell position
                    // rather than placing its corner there.
                    int cx = posn.x - front.getWidth() / 2;
                    int cy = posn.y - front.getHeight() / 2;
                    g2d.drawImage(front, cx, cy, null);
                }
            {
                int[] tos = jump.hops;

                List<Point> pts = new ArrayList<>();
                XYZ fpt = posAfterFlip(from,isFlip);
                pts.add(new Point(fpt.x, fpt.y));
                // The path starts at from and ends at to, which toCell reads from the last hop, so
                // the loop adds only hops[1] through hops[length-2]; with three hops, only hops[1]
                // becomes a waypoint.
                for (int i = 1; i < tos.length-1; i++) {
                    XYZ tpt = posAfterFlip(tos[i],isFlip);
                    pts.add(new Point(tpt.x, tpt.y));
                }
                XYZ tpt = posAfterFlip(to,isFlip);
                pts.add(new Point(tpt.x, tpt.y));
                int r = cellSize / 2;
                Shape p = Shapes.pointsToCurvedPathSquare(pts, r);
                // The curve gets half a cell as its radius argument, and the outline gets
                // cellSize/12 and min(2, cellSize/50): at cellSize 60 those are 5 and 1.
                ImageProcessing.drawWithGlowingOutline(g2d, Colours.BLUE.getColour(), p, 3, cellSize / 12, Math.min(2, cellSize / 50));
            }
            // The destination dot is drawn after the glowing path so it sits on top of it.
            posn = posAfterFlip(to,isFlip);
            sz = cellSize / 3;
            g2d.setColor(Color.BLUE);
            g2d.fillOval(posn.x - sz / 2, posn.y - sz / 2, sz, sz);
            g2d.setColor(Color.BLACK);
            g2d.drawOval(posn.x - sz / 2, posn.y - sz / 2, sz, sz);

                    break;
            case Charge.IDX:
                Charge jump1 = (Charge) ai;
                for (Integer integer1 : jump1.captures) {
                    int cell = integer1;
                    BufferedImage front = FontUtilities.createTextImage("x", 1.0, Color.RED, cellSize / 3, cellSize / 3);
                    posn = posAfterFlip(cell,isFlip);
                    int cx = posn.x - front.getWidth() / 2;
                    int cy = posn.y - front.getHeight() / 2;
                    g2d.drawImage(front, cx, cy, null);
                }
            {
                int[] tos = jump1.hops;

                List<Point> pts = new ArrayList<>();
                XYZ fpt = posAfterFlip(from,isFlip);
                pts.add(new Point(fpt.x, fpt.y));
                // When a charge starts capturing from a cell other than its origin, that cell
                // becomes an extra waypoint; it is skipped when equal to from, so the path has no
                // repeated point.
                if (jump1.captureStart != from) {
                    XYZ cspt = posAfterFlip(jump1.captureStart, isFlip);
                    pts.add(new Point(cspt.x, cspt.y));
                }
                for (int i = 1; i < tos.length-1; i++) {
                    XYZ tpt = posAfterFlip(tos[i],isFlip);
                    pts.add(new Point(tpt.x, tpt.y));
                }
                XYZ tpt = posAfterFlip(to,isFlip);
                pts.add(new Point(tpt.x, tpt.y));
                int r = cellSize / 2;
                Shape p = Shapes.pointsToCurvedPathSquare(pts, r);
                ImageProcessing.drawWithGlowingOutline(g2d, Colours.BLUE.getColour(), p, 3, cellSize / 12, Math.min(2, cellSize / 50));
            }
            posn = posAfterFlip(to,isFlip);
            sz = cellSize / 3;
            g2d.setColor(Color.BLUE);
            g2d.fillOval(posn.x - sz / 2, posn.y - sz / 2, sz, sz);
            g2d.setColor(Color.BLACK);
            g2d.drawOval(posn.x - sz / 2, posn.y - sz / 2, sz, sz);

            break;
            // Any other idx falls back to the inherited drawing.
            default:
                super.renderOneAction(viewerType, viewer, g2d, dom, ai, isFlip);
                break;
        }
    }
}
