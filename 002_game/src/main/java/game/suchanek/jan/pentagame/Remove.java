/*
 * Describes taking the piece of one colour off the board at a given cell; idx() reports 2.
 */
package game.suchanek.jan.pentagame;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class Remove extends AbstractActionInstance {
    final int colour;
    final int cell;

    public static final int IDX = 2;

    public Remove(int colour, int cell) {
        this.colour = colour;
        this.cell = cell;
    }

    @Override
    public int fromCell(Domain resolver) {
        return cell;
    }

    @Override
    public int toCell(Domain resolver) {
        // -1 marks off the board, which the topology prints as Off.
        return -1;
    }

    @Override
    public String notation(Domain resolver) {
        // For cell 42 this gives x, the colour's abbreviation, then @42.
        return "x" + Pentagame.C_ABBR[colour] + "@" + ((Game) resolver).topology().cellToDescription(fromCell(resolver));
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
