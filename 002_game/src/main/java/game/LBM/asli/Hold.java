/*
 * Describes the Hold action for AsliGame. Its source is the game's holdCell(), it has no
 * destination (-1), it is shown as a REMOVE and it reports index 2.
 */
package game.LBM.asli;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;

public class Hold extends AbstractActionInstance {

    public static final int IDX = 2;
    
    @Override
    public int fromCell(final Domain resolver) {
        return ((AsliGame) resolver).holdCell();
    }

    @Override
    public int toCell(final Domain resolver) {
        return -1;
    }

    @Override
    public String notation(final Domain resolver) {
        return "Hold";
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.REMOVE;
    }

    @Override
    public int idx() {
        return IDX;
    }
}
