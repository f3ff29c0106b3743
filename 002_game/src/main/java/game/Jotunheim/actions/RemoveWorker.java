/*
 * Represents removing the worker on a cell as a Remove action carrying the next state supplied by
 * the caller; its notation reads "Kill-" followed by the origin cell.
 */
package game.Jotunheim.actions;

import aiai.core.action.standard.Remove;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

import game.Jotunheim.state.JotunheimState;

public class RemoveWorker extends Remove
{
    public final JotunheimState nextState;
    public static final int IDX = 1017;

    public RemoveWorker(long relhash, int cell, JotunheimState nextState)
    {
        super(relhash, cell);
        this.nextState = nextState;
    }

    @Override public String notation(Domain resolver)
    {
        return "Kill-"+((Game)resolver).topology().cellToDescription(fromCell(resolver));
    }

    @Override public int idx()
    {
        return IDX;
    }
}
