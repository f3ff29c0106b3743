/*
 * Places one stone of a given colour on an empty cell, taking it from off the board.
 */
package game.st.stones;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class Add extends AbstractActionInstance {

    final int colour; // colour of the stone being added
    final int cell;

    public static final int IDX = 0;

    public Add(int colour, int cell) {
        this.colour = colour;
        this.cell = cell;
    }

    @Override
    public int fromCell(Domain resolver) {
        // -1 means the stone has no source cell on the board.
        return -1;
    }

    @Override
    public int toCell(Domain resolver) {
        return this.cell;
    }

    @Override
    public String notation(Domain resolver) {
        // The notation is just the target cell's description from the game's topology.
        return ((Game)resolver).topology().cellToDescription(toCell(resolver));
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.ADD;
    }

    public int cell() { return cell; }

    @Override
    public int idx() {
        // IDX 0 tells Add apart from Translate, whose idx is 1.
        return IDX;
    }
}
