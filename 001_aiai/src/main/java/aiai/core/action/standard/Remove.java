/*
 * Clears one cell, given as fromCell with toCell -1, so keyCells holds only that cell. It differs
 * from Capture in keeping the default priority of 10 and in writing the plain cell description
 * with no "x".
 */
package aiai.core.action.standard;

import aiai.core.action.ActionDisplayType;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class Remove extends AbstractActionInstance {

    final int cell;
    public static final int IDX=2;

    public Remove(long relativeHash, int cell){
        super(relativeHash);
        this.cell=cell;
    }

    @Override
    public int fromCell(Domain resolver) {
        return cell;
    }

    @Override
    public int toCell(Domain resolver) {
        return -1;
    }

    @Override
    public String notation(Domain resolver) {
        return ((Game)resolver).topology().cellToDescription(fromCell(resolver));
}

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.REMOVE;
    }


    public int cell() {
        return cell;
    }


    @Override
    public int idx() {
        return IDX;
    }


}
