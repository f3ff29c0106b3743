/*
 * A single-cell flip action under index 12. The from and to cells are both the stored cell.
 * Notation is the cell's description from the SleepersGame topology, so any other Domain type
 * fails the cast. It displays as MODIFY.
 */
package game.st.sleepers;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;

public class Flip extends AbstractActionInstance {

    private final int cell;
    public static final int IDX = 12;

    public Flip(int cell) {
        this.cell = cell;
    }

    @Override
    public <T extends Domain> int fromCell(T resolver) {
        return cell;
    }

    @Override
    public <T extends Domain> int toCell(T resolver) {
        return cell;
    }

    @Override
    public <T extends Domain> String notation(T resolver) {
        return ((SleepersGame) resolver).topology().cellToDescription(cell);
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.MODIFY;
    }

    @Override
    public int idx() {
        return IDX;
    }
}
