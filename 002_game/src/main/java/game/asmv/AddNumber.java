package game.asmv;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.world.topology.Topology;

/**
 * Action placing a number on a disc in a cell
 *
 */
final class AddNumber extends AbstractActionInstance
{
    /**
     * @param owner      The index of the player doing the huge deed
     * @param number     Which number was added
     * @param discColour Which discColour the number was put on
     * @param cell       The cell where the number was placed
     */
    public AddNumber
    (
            final int owner,
            final int number,
            final int discColour,
            final int cell
    )
    {
        // Fields are stored only for notation and for the target cell. The action itself changes
        // no state.
        this.owner = owner;
        this.cell = cell;
        this.number = number;
        this.discColour = discColour;
    }

    /**
     * A placement has no source cell, so -1 is returned.
     */
    @Override public int fromCell(final Domain resolver)
    {
        return -1;
    }

    @Override public int toCell(final Domain resolver)
    {
        return cell;
    }

    /**
     * Requires resolver to be an ActualSizeMayVary, otherwise the cast throws. Example output is
     * the player name followed by "5R-" and the cell.
     */
    @Override public String notation(final Domain resolver)
    {
        final Topology topology = ((ActualSizeMayVary) resolver).topology();
        return ((ActualSizeMayVary)resolver).getPlayerName(owner)
                + number + DiscColours.lookup(discColour).shortName + "-"
                + topology.cellToDescription(cell);
    }

    @Override public ActionDisplayType displayType()
    {
        return ActionDisplayType.ADD;
    }

    final int owner;

    final int cell;

    final int number;
    final int discColour;
}
