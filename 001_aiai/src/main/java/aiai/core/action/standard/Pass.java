/*
 * An action with no cells: keyCells is empty, isPass is true, priority is 100 and the notation is
 * always "Pass". ForcedPass and VoluntaryPass inherit all of this and change only idx.
 */
package aiai.core.action.standard;

import aiai.core.action.ActionDisplayType;
import aiai.core.domain.Domain;

public class Pass extends AbstractActionInstance {

    public static final int IDX=6;

    public Pass(long relativeHash) {
        super(relativeHash);
    }

    @Override
    public int priority() {
        return 100;
    }


    @Override
    public int fromCell(Domain resolver) {
        return -1;
    }

    @Override
    public int toCell(Domain resolver) {
        return -1;
    }

    @Override
    public String notation(Domain resolver) {
        // A fixed string that does not use the resolver, unlike the cell-based actions, which need
        // a Game.
        return "Pass";
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.PASS;
    }

    @Override
    public boolean isPass() {
        return true;
    }


    @Override
    public int idx() {
        return IDX;
    }
}
