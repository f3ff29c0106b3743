/*
 * Represents an Add action placing a token on a cell, with a style, an optional display name and
 * the next state supplied by the caller.
 */
package game.Jotunheim.actions;

import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

import game.Jotunheim.state.JotunheimState;

public class PlaceToken extends Add
{
    public final JotunheimState nextState;
    public final int style;
    public final String name;
    public static final int IDX = 1010;

    public PlaceToken(long relhash, int cell, int style, String name, JotunheimState nextState)
    {
        super(relhash, cell);
        this.nextState = nextState;
        // The notation prefix is built once here: a null name gives "Token-", while name "A" gives
        // "Token(A)-".
        this.name = name == null ? "Token-" : "Token(" + name + ")-";
        this.style = style;
    }

    public PlaceToken(long relhash, int cell, JotunheimState nextState)
    {
        // Short form with style 0 and no name.
        this(relhash, cell, 0, null, nextState);
    }

    @Override public String notation(Domain resolver)
    {
        return name+((Game)resolver).topology().cellToDescription(toCell(resolver));
    }

    @Override public int idx()
    {
        return IDX;
    }
}
