/*
 * Placement action that puts a piece with orientation dirn (1 to 3) on an empty cell. ComuneGame
 * treats any action whose idx() equals IDX as a placement and casts it to Add to read dirn.
 */
package game.kato.comune;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class Add extends AbstractActionInstance {

    final int cell;
    final int dirn;

    public static final int IDX = 0;

    public Add(final int cell, final int dirn) {
        this.cell = cell;
        this.dirn = dirn;
    }

    @Override
    public int fromCell(final Domain d) {
        return -1;
    }

    @Override
    public int toCell(final Domain d) {
        return cell;
    }

    @Override
    public String notation(final Domain d) {
        // The cell description is followed by \ for dirn 1, - for dirn 2 and / otherwise.
        return ((Game) d).topology().cellToDescription(toCell(d)) + (dirn == 1 ? "\\" : (dirn == 2 ? "-" : "/"));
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
