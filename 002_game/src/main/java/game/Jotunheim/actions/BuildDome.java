/*
 * Represents capping a cell with a dome as an Add action; it keeps two successor states supplied
 * by the caller, nextState and normalNextState, plus the cell height and the cell of the building
 * worker.
 */
package game.Jotunheim.actions;

import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

import game.Jotunheim.state.JotunheimState;

public class BuildDome extends Add
{
    public final JotunheimState nextState, normalNextState;
    public final int worker, height;
    public static final int IDX = 1002;

    public BuildDome(long relhash, int cell, int height, int worker, JotunheimState normalNextState, JotunheimState nextState)
    {
        super(relhash, cell);
        this.nextState = nextState;
        this.normalNextState = normalNextState;
        this.height = height;
        this.worker = worker;
    }

    @Override public String notation(Domain resolver)
    {
        var t = ((Game)resolver).topology();
        return "Dome-"+t.cellToDescription(toCell(resolver))+(worker < 0 ? "" : " using "+t.cellToDescription(worker));
    }

    /**
     * With a negative worker the origin is the target cell, so worker -1 on cell 12 gives fromCell
     * 12.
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
