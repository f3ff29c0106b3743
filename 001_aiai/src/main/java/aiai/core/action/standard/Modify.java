/*
 * An abstract single-cell action whose fromCell and toCell both return the cell, so keyCells gives
 * that one cell. It has the MODIFY display type. Notation is left to subclasses.
 */
package aiai.core.action.standard;

import aiai.core.action.ActionDisplayType;
import aiai.core.domain.Domain;

public abstract class Modify extends AbstractActionInstance {

    final int cell;
    public static final int IDX=14;

    public Modify(long relativeHash, int cell){
        super(relativeHash);
        this.cell=cell;
    }


    @Override
    public int fromCell(Domain resolver) {
        return cell;
    }

    @Override
    public int toCell(Domain resolver) {
        return cell;
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.MODIFY;
    }


    public int cell() {
        return cell;
    }

    @Override
    public int idx() {
        return IDX;
    }
}
