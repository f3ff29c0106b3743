/*
 * A chance action that stands for one outcome in the game's roll table, chosen by index. It
 * touches no board cell, and its notation lists the dice of that outcome.
 */
package game.CantStop;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;

import java.util.Arrays;

public class RollPossibility extends AbstractActionInstance
    {
    /**
     * Index into the CantStopGame rollTable.rolls array.
     */
    final int roll;

    public RollPossibility(final int roll)
        {
        this.roll = roll;
        }

/////////////////////////////////////////////////////////////////////////////////////////////////

    public <T extends Domain> int fromCell(final T resolver)
        { return -1; }

    /**
     * Neither fromCell nor toCell names a cell; both return -1.
     */
    public <T extends Domain> int toCell(final T resolver)
        { return -1; }

    public <T extends Domain> String notation(final T resolver)
        {
        final CantStopGame g = (CantStopGame)resolver;
        // The dice are printed with Arrays.toString, giving text such as "Rolled [1, 4, 4, 6]".
        return "Rolled "+Arrays.toString(g.rollTable.rolls[roll].dice);
        }

    public ActionDisplayType displayType()
        {
        return ActionDisplayType.MODIFY;
        }
    }
