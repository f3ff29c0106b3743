package game.asmv;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.world.topology.Topology;

/**
 * Action killing a numbered disc in a cell
 *
 */
class Kill extends AbstractActionInstance
{
    /**
     * @param owner  The index of the player doing the huge deed
     * @param number The number that is killed
     * @param colour The colour of the killed disc
     * @param cell   The cell where the disc was killed
     */
    public Kill
    (
            final int owner,
            final int number,
            final int colour,
            final int cell
    )
    {
        this.owner = owner;
        this.cell = cell;
        this.number = number;
        this.colour = colour;
    }

    @Override public int fromCell(final Domain resolver)
    {
        return -1;
    }

    @Override public int toCell(final Domain resolver)
    {
        return cell;
    }

    @Override public String notation(final Domain resolver)
    {
        // Requires resolver to be an ActualSizeMayVary. Example output: "x (R, 5, " then the cell
        // description, then ")".
        final Topology topology = ((ActualSizeMayVary) resolver).topology();
        return "x (" + DiscColours.lookup(colour).shortName + ", " + number + ", "
                + topology.cellToDescription(cell) + ")";
    }

    @Override public ActionDisplayType displayType()
    {
        // Displayed like a placement (ADD), not as a removal.
        return ActionDisplayType.ADD;
    }

    final int owner;

    final int cell;

    final int number;
    final int colour;
}
