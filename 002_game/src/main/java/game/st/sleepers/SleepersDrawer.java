/*
 * Draws Sleepers actions by their kind. A swap goes to highlightSwap with its from and to cells. A
 * jump capture is drawn as a red path from its start through each landing, then highlightRemove is
 * called on each captured cell. Every other kind falls back to the inherited drawing. Every cell
 * position passes through posAfterFlip, so the picture follows a flipped view.
 */
package game.st.sleepers;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.graphics.XYZ;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;

import game.GameDrawer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.EnumSet;

/**
 * Drawer for Sleepers: a swap is shown as an exchange and a jump capture along its landings.
 */
public class SleepersDrawer extends GameDrawer {

    public SleepersDrawer(SleepersGame game, int width, int height, EnumSet<DisplayFlag> flags) {
        super(game, width, height, flags);
    }

    @Override
    protected void renderOneAction(ViewerType viewerType, int viewer, Graphics2D g2d, Domain dom, ActionInstance ai, boolean isFlip) {
        switch (ai.idx()) {
            case Swap.IDX:
                highlightSwap(g2d, ai.fromCell(dom), ai.toCell(dom), isFlip);
                break;
            case JumpCapture.IDX:
                JumpCapture jc = (JumpCapture) ai;
                g2d.setColor(Color.RED);
                // The stroke width scales with the cell but never drops below 2 pixels: a 60-pixel
                // cell gives 5, and an 18-pixel cell gives 1, which is raised to 2.
                g2d.setStroke(new BasicStroke(Math.max(2, cellSize / 12)));
                XYZ last = posAfterFlip(jc.from, isFlip);
                // Each segment starts where the previous one ended, so the line runs through the
                // landings in order.
                for (int landing : jc.landings) {
                    XYZ next = posAfterFlip(landing, isFlip);
                    g2d.drawLine(last.x, last.y, next.x, next.y);
                    last = next;
                }
                for (int cap : jc.captures)
                    highlightRemove(g2d, cap, isFlip);
                break;
            default:
                super.renderOneAction(viewerType, viewer, g2d, dom, ai, isFlip);
        }
    }
}
