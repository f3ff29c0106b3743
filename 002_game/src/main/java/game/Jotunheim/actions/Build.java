/*
 * Represents placing a tile on one cell as an Add action, carrying the next state supplied by the
 * caller and the cell of the building worker.
 */
package game.Jotunheim.actions;

import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

import game.Jotunheim.state.JotunheimState;

public class Build extends Add
{
    public final JotunheimState nextState;
    public final int worker;
    public static final int IDX = 1001;

    public Build(long relhash, int cell, int worker, JotunheimState nextState)
    {
        super(relhash, cell);
        this.nextState = nextState;
        this.worker = worker;
    }

    @Override public String notation(Domain resolver)
    {
        var t = ((Game)resolver).topology();
        return "Tile-"+t.cellToDescription(toCell(resolver))+(worker < 0 ? "" : " using "+t.cellToDescription(worker));
    }

    /**
     * A negative worker means no builder is recorded, so the move is drawn as starting at the
     * target cell itself.
     */
    @Override public int fromCell(Domain resolver)
    {
        return worker < 0 ? cell() : worker;
    }

    @Override public int idx()
    {
        return IDX;
    }
}
