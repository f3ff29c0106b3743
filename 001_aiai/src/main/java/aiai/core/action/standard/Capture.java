/*
 * Removes a piece at one cell, reported as fromCell with toCell -1, so keyCells holds just that
 * cell. Its priority of 1 replaces the default of 10.
 */
package aiai.core.action.standard;

import aiai.core.action.ActionDisplayType;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class Capture extends AbstractActionInstance {

    final int cell;
    public static final int IDX=10;

    public Capture(long relativeHash, int cell){
        super(relativeHash);
        this.cell=cell;
    }

    @Override
    public int priority() {
        return 1;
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
        // Puts an "x" before the cell description; a cell described as c3 gives "xc3". The
        // resolver must be a Game.
        return "x"+((Game)resolver).topology().cellToDescription(fromCell(resolver));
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
