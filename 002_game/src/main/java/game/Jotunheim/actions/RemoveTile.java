/*
 * Represents removing from a cell as a Remove action, optionally credited to a rescuer cell, with
 * a count and the next state supplied by the caller. The first two constructors only reorder
 * arguments or default count to 1, and both delegate to the third.
 */
package game.Jotunheim.actions;

import aiai.core.action.standard.Remove;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

import game.Jotunheim.state.JotunheimState;

public class RemoveTile extends Remove
{
    public final JotunheimState nextState;
    public final int rescuer;
    public final int count;
    public static final int IDX = 1016;

    public RemoveTile(long relhash, int cell, int rescuer, JotunheimState nextState)
    {
        this(relhash, cell, rescuer, 1, nextState);
    }
    public RemoveTile(long relhash, int cell, int rescuer, JotunheimState nextState, int count)
    {
        this(relhash, cell, rescuer, count, nextState);
    }
    public RemoveTile(long relhash, int cell, int rescuer, int count, JotunheimState nextState)
    {
        super(relhash, cell);
        this.nextState = nextState;
        this.rescuer = rescuer;
        this.count = count;
    }

    @Override public String notation(Domain resolver)
    {
        return "-"+((Game)resolver).topology().cellToDescription(cell())+(rescuer == -1 ? "" : " by "+((Game)resolver).topology().cellToDescription(rescuer));
    }

    @Override public int toCell(Domain resolver)
    {
        // A negative rescuer makes the action end on the removed cell; otherwise it ends at the
        // rescuer.
        return rescuer < 0 ? cell() : rescuer;
    }

    @Override public int [] keyCells(Domain resolver)
    {
        // Only the removed cell is reported as key, even when toCell points at a rescuer.
        return new int [] { cell() };
    }

    @Override public int idx()
    {
        return IDX;
    }
}
