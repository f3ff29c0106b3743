package lorderix.ops.game.rule.describe;

import aiai.core.domain.game.Game;
import aiai.core.utility.json.JSONUtilities;

import java.util.Map;

import lorderix.action.ActionInstanceImpl;
import lorderix.action.BoardActionType;

/**
 *  displays moves for shibumi.  The description returns
 *  1. the source->target location if its a new piece (only the target cell when cellOnly is set).
 *  2. the action's notation for any other move.
 *  3. pass for a negative move index.
 */
public class ShibumiDescriptions extends BaseDescribeRule {
/**
 * Indexed by ai.p2; index 0 is left null, so an ADD move with p2 of 0 prints "null->cell".
 */
private final static String OWNER_CELLS[] = new String[4];
    static {
        OWNER_CELLS[1] = "WHand";
        OWNER_CELLS[2] = "BHand";
        OWNER_CELLS[3] = "RHand";
    }

    private  boolean cellOnly;
@Override public void init(Object resolver, Object defn) {
    super.init(resolver, defn);
    // cellOnly defaults to false, which prints the source hand as well as the target cell.
    this.cellOnly = JSONUtilities.findBoolean(defn, "cellOnly", mglDefaults());
}

@Override public Map<String, Object> mglDefaults() {
    Map<String, Object> defaults = super.mglDefaults();
    defaults.put("cellOnly", false);
    return defaults;
}

@Override public Object act(Object... args) {
    final int n;
    final Game game;
    final ActionInstanceImpl ai;

    n = (Integer) args[1];

    if (n < 0) {
        return "pass";
    }

    game = (Game) args[0];
    ai = (ActionInstanceImpl) game.generateActions().get(n);
    if (ai.actionType == BoardActionType.ADD) {
        // For ADD moves p1 is the target cell; in full mode p2 selects the hand name.
        final String cell=game.topology().cellToDescription(ai.p1);
        if (cellOnly) {
            return cell;
        }
        // A p2 outside 0..3 throws ArrayIndexOutOfBoundsException.
        final String ownerDesc = OWNER_CELLS[ai.p2];
        return ownerDesc+"->"+cell;
    }

    return ai.notation(game);

}//act


}//class
