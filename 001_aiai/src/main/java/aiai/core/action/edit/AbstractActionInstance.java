package aiai.core.action.edit;

import aiai.core.action.ActionDisplayStyle;
import aiai.core.action.ActionInstance;
import aiai.core.action.Constants;
import aiai.core.domain.Domain;

/**
 * Partial implementation of action instance for convenience.
 * Additions, removals, prioritisation and modifications are expected in subclass implementations.
 */
public abstract class AbstractActionInstance implements ActionInstance {

    // Populate this with an index constant (-1 is fallback)
    public static final int IDX = -1;

    @Override
    public int priority() {
        return ActionInstance.PRIORITY_NORMAL;
    }

    @Override
    public boolean isPass() {
        return false;
    }

    @Override
    public boolean isSwapSides() {
        return false;
    }

    /**
     * Key cells in this action
     *
     * @param state the play state
     * @return cell indexes
     */
    @Override
    public <T extends Domain> int[] keyCells(final T state) {
        final int fromCell = fromCell(state);
        final int toCell = toCell(state);

        // Both cells OFF gives an empty array. Only the from cell OFF gives {to}. Distinct cells
        // give {from, to}. Equal cells, or a to cell that is OFF, give just {from}.
        return (fromCell == Constants.OFF && toCell == Constants.OFF) ? new int[]{} :
            fromCell == Constants.OFF ? new int[]{toCell} :
                (toCell != Constants.OFF && fromCell != toCell) ? new int[]{fromCell, toCell} : new int[]{fromCell};
    }

    /**
     * Does this move occur on this cell?
     * @param state the play state
     * @param testCell the cell to check
     */
    @Override
    public <T extends Domain> boolean isKeyCell(T state, int testCell) {
        // This builds a new array on every call.
        for (int key : keyCells(state)) {
            if (key == testCell) {
                return true;
            }
        }
        return false;
    }

    @Override
    public <T extends Domain> boolean isKeyCode(T state, int code) {
        return false;
    }

    @Override
    public <T extends Domain> long relativeHash(T state) {
        // By default every action shares the same hash of -1, so actions are told apart only where
        // subclasses override this.
        return -1L;
    }

    @Override
    public ActionDisplayStyle displayStyle() {
        return ActionDisplayStyle.DEFAULT;
    }

    @Override
    public int idx() {
        // Subclasses that leave this out will throw when idx() is called.
        throw new UnsupportedOperationException("idx() not implemented for this type");
    }
}
