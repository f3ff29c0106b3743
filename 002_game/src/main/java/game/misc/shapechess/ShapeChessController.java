/*
 * Turns a mouse press and release into the candidate moves they could mean. Both points must
 * resolve to a single valid cell. A click on one cell selects the add there, and a drag selects
 * translates from the press cell to the release cell. The method returns the notation strings of
 * the matching actions, or null when either point misses.
 */
package game.misc.shapechess;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.drawable.Drawer;

import game.GameController;

import java.util.ArrayList;
import java.util.List;

public class ShapeChessController extends GameController {

    public ShapeChessController(Game game, int width, int height) {
        super(game, width, height);
    }
    @Override
    public String[] clickActions(Drawer drawer,Domain dom, int downX, int downY, int upX, int upY, int lastUpX, int lastUpY, boolean isFlip) {
        int[] cellUp = closestCell(dom,upX,upY,false);
        // Returns null when the release point gives no cell, more than one cell, or the -1 marker.
        if(cellUp == null || cellUp.length > 1 || (cellUp.length == 1 && cellUp[0] == -1)) {
            return null;
        }
        int[] cellDown = closestCell(dom,downX,downY,true);
        if(cellDown == null || cellDown.length > 1 || (cellDown.length == 1 && cellDown[0] == -1)) {
            return null;
        }
        List<? extends ActionInstance> allMoves = dom.generateActions();
        List<ActionInstance> actions = new ArrayList<>();
        for(ActionInstance ai : allMoves) {
            // An add matches only when the press and release cells are the same, so a drag never
            // places a stone.
            if(ai.idx() == 0 && ai.toCell(dom) == cellDown[0] && ai.toCell(dom) == cellUp[0]) {
                actions.add(ai);
            } else if(ai.idx() == 1 && ai.fromCell(dom) == cellDown[0] && ai.toCell(dom) == cellUp[0]) {
                actions.add(ai);
            }
        }
        // Several prompts can be returned when more than one action fits the same cells.
        String[] prompts = new String[actions.size()];
        for(int i=0;i<actions.size();i++) {
            prompts[i] = actions.get(i).notation(dom);
        }
        return prompts;
    }
}
