/*
 * Records an edit that places player who's piece on one cell, with no source cell and that cell as
 * its destination.
 */
package aiai.core.action.edit;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionIndex;
import aiai.core.action.Constants;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

/**
 * An edit representing an addition
 *
 */
public class Add extends AbstractActionInstance {

    // Populate this with an index constant
    public static final int IDX = ActionIndex.ADD;

    final int cell, who;

    public Add(final int who, final int cell) {
        this.cell = cell;
        this.who = who;
    }

    /**
     * Always OFF, so the inherited keyCells returns just the target; for cell 12 that gives [12].
     */
    @Override
    public int fromCell(final Domain game) {
        return Constants.OFF;
    }

    /**
     * Get the 'to cell
     *
     * @return 'to cell
     */
    @Override
    public int toCell(final Domain game) {
        return cell;
    }

    @Override
    public String notation(final Domain game) {
        // Casts to Game to reach the topology, so passing a Domain that is not a Game throws
        // ClassCastException; who is printed as a raw number.
        return "Edit " + who + "@" + ((Game) game).topology().cellToDescription(toCell(game));
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.ADD;
    }

    public int cell() {
        return cell;
    }

    public int who() {
        return who;
    }

    /**
     * Returns ActionIndex.ADD instead of the base class's UnsupportedOperationException.
     */
    @Override
    public int idx() {
        return IDX;
    }
}
