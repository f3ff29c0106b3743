package game.asmv;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;

/**
 * Note the randomly drawn disc colour as the action
 *
 */
final class RandomDiscDraw extends AbstractActionInstance
{
    /**
     * @param colour The colour of the disc drawn
     */
    public RandomDiscDraw
    (
            final int colour
    )
    {
        this.colour = colour;
    }

    @Override public int fromCell(final Domain resolver)
    {
        // A random draw involves no cell, so both ends return -1.
        return -1;
    }

    @Override public int toCell(final Domain resolver)
    {
        return -1;
    }

    @Override public String notation(final Domain resolver)
    {
        // Colours that lookup does not recognise show as "x", the same as NULL and DEAD.
        return "Draw " + DiscColours.lookup(colour).shortName;
    }

    @Override public ActionDisplayType displayType()
    {
        return ActionDisplayType.OPTION;
    }

    final int colour;
}
