package aiai.core.action.edit;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionIndex;
import aiai.core.action.Constants;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

/**
 * An edit representing a removal
 *
 */
public class Remove extends AbstractActionInstance {

    // Populate this with an index constant
    public static final int IDX = ActionIndex.REMOVE;

    final int cell;

    public Remove(final int cell) {
        this.cell = cell;
    }

    @Override
    public int fromCell(final Domain game) {
        // A removal has only a source cell, so keyCells yields just that cell.
        return cell;
    }

    /**
     * Get the 'to cell
     *
     * @return cell number (or Off if no such cell exists....)
     */
    @Override
    public int toCell(final Domain game) {
        return Constants.OFF;
    }

    @Override
    public String notation(final Domain game) {
        // Like Add, this casts the state to Game and will fail for any other Domain.
        return "Edit " + ((Game) game).topology().cellToDescription(fromCell(game));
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
