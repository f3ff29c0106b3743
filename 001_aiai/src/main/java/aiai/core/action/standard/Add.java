/*
 * A placement on one target cell. Its fromCell is -1, so the inherited keyCells returns only the
 * target cell.
 */
package aiai.core.action.standard;

import aiai.core.action.ActionDisplayType;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class Add extends AbstractActionInstance {

    final int cell;
    public static final int IDX=0;

    public Add(long relativeHash, int cell){
        super(relativeHash);
        this.cell=cell;
    }

    @Override
    public int fromCell(Domain resolver) {
        return -1;
    }

    @Override
    public int toCell(Domain resolver) {
        return cell;
    }

    @Override
    public String notation(Domain resolver) {
        return ((Game)resolver).topology().cellToDescription(toCell(resolver));
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.ADD;
    }


    public int cell() {
        return cell;
    }

    @Override
    public int idx() {
        return IDX;
    }
}
