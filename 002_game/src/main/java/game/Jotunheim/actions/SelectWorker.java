/*
 * Represents choosing the worker on a cell as an Add action with the next state supplied by the
 * caller; notation is "Select " plus the cell description, and the index is 1008.
 */
package game.Jotunheim.actions;

import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

import game.Jotunheim.state.JotunheimState;

public class SelectWorker extends Add
{
    public final JotunheimState nextState;
    public static final int IDX = 1008;

    public SelectWorker(long relhash, int cell, JotunheimState nextState)
    {
        super(relhash, cell);
        this.nextState = nextState;
    }

    @Override public String notation(Domain resolver) {
        return "Select "+((Game)resolver).topology().cellToDescription(toCell(resolver));
    }

    @Override public int idx() {
        return IDX;
    }
}
