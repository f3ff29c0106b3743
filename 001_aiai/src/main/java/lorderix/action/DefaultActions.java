/*
 * Turn-control action types that never touch the board: every constant reports no source, target
 * or key cells and displays as a pass, including NEXT_PLAYER.
 */
package lorderix.action;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.Constants;

public enum DefaultActions implements ActionType
{
    VOLUNTARY_PASS,
    INVOLUNTARY_PASS,
    NEXT_PLAYER;
    public int from(ActionInstanceImpl ai) {
        return -1;
    }
    public int to(ActionInstanceImpl ai) {
        return -1;
    }
    public int[] keyCells(ActionInstanceImpl ai) {
        return Constants.EMPTY;
    }
    public ActionDisplayType displayType() {
        return ActionDisplayType.PASS;
    }
}
