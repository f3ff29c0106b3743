/*
 * Board action kinds, each of which decides which of p1 and p2 hold its source and target cells by
 * overriding from and to. The shared defaults return -1, meaning no cell. keyCells combines the
 * two results, so a kind that overrides neither method has no key cells. Each constant also picks
 * the ActionDisplayType the user interface shows for it.
 */
package lorderix.action;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.Constants;

public enum BoardActionType implements ActionType
{
    /**
     * ADD has only a target cell, p1; its p2 carries an owner or -1.
     */
    ADD {
        public int to(ActionInstanceImpl ai) {
            return ai.p1;
        }
        public ActionDisplayType displayType() {
            return ActionDisplayType.ADD;
        }
    },
    /**
     * REMOVE has only a source cell, p1.
     */
    REMOVE {
        public int from(ActionInstanceImpl ai) {
            return ai.p1;
        }
        public ActionDisplayType displayType() {
            return ActionDisplayType.REMOVE;
        }
    },
    SWAP {
        public int from(ActionInstanceImpl ai) {
            return ai.p1;
        }
        public int to(ActionInstanceImpl ai) {
            return ai.p2;
        }
        public ActionDisplayType displayType() {
            return ActionDisplayType.EXCHANGE;
        }
    },
    /**
     * SWAP_SIDES stores owner indices in p1 and p2, so it reports no cells.
     */
    SWAP_SIDES {
        public ActionDisplayType displayType() {
            return ActionDisplayType.SWAP_SIDES;
        }
    },
    /**
     * to returns p1, the changed cell; p2 holds an owner index rather than a cell.
     */
    CHANGE_OWNER {
        public int to(ActionInstanceImpl ai) {
            return ai.p1;
        }
        public ActionDisplayType displayType() {
            return ActionDisplayType.MODIFY;
        }
    },
    /**
     * SET reads its target from p2, which the BoardActions setValue builders always set to -1, so
     * a SET reports no key cells even when p1 holds a cell.
     */
    SET {
        public int to(ActionInstanceImpl ai) {
            return ai.p2;
        }
        public ActionDisplayType displayType() {
            return ActionDisplayType.MODIFY;
        }
    },
    /**
     * from and to return the source and target cells that translate stores in p1 and p2.
     */
    TRANSLATE {
        public int from(ActionInstanceImpl ai) {
            return ai.p1;
        }
        public int to(ActionInstanceImpl ai) {
            return ai.p2;
        }
        public ActionDisplayType displayType() {
            return ActionDisplayType.TRANSLATE;
        }
    }
    ;
    public int from(ActionInstanceImpl ai) {
        return -1;
    }
    public int to(ActionInstanceImpl ai) {
        return -1;
    }
    /**
     * For example, TRANSLATE from 3 to 7 gives {3, 7}; unlike ActionInstanceImpl.keyCells, equal
     * source and target are not merged into one entry.
     */
    public int[] keyCells(ActionInstanceImpl ai) {
        final int from = from(ai);
        final int to = to(ai);
        if (from == -1 && to == -1) {
            return Constants.EMPTY;
        }
        else if (from == -1) {
            return new int[] { to };
        }
        else if (to == -1) {
            return new int[] { from };
        }
        return new int[] { from, to };
    }
}
