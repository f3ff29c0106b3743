package game.asmv;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;

/**
 * Note the drawn number as the action
 */
final class RandomTileDraw extends AbstractActionInstance
{
    /**
     * @param owner  The index of the player drawing the tile
     * @param number The number drawn
     */
    public RandomTileDraw
    (
            final int owner,
            final int number
    )
    {
        this.owner = owner;
        this.number = number;
    }

    @Override public int fromCell(final Domain resolver)
    {
        return -1;
    }

    @Override public int toCell(final Domain resolver)
    {
        return -1;
    }

    @Override public String notation(final Domain resolver)
    {
        // Requires resolver to be an ActualSizeMayVary. The player name and number are joined with
        // no separator.
        return "Draw " + ((ActualSizeMayVary) resolver).getPlayerName(owner) + number;
    }

    @Override public ActionDisplayType displayType()
    {
        // Shown as an OPTION, not an ADD, because nothing is placed on the board.
        return ActionDisplayType.OPTION;
    }

    final int owner;
    final int number;
}
