/*
 * Represents an Add action on one cell, carrying the next state supplied by the caller; its
 * notation is "Tilex2-" followed by the cell description.
 */
package game.Jotunheim.actions;

import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

import game.Jotunheim.state.JotunheimState;

public class DoubleBuild extends Add
{
    public final JotunheimState nextState;
    public static final int IDX = 1015;

    public DoubleBuild(long relhash, int cell, JotunheimState nextState)
    {
        super(relhash, cell);
        this.nextState = nextState;
    }

    @Override public String notation(Domain resolver)
    {
        return "Tilex2-"+((Game)resolver).topology().cellToDescription(toCell(resolver));
    }

    /**
     * The fixed index 1015 differs from the index of every other action in this package.
     */
    @Override public int idx()
    {
        return IDX;
    }
}
