/*
 * Places a ball of a given colour code on a cell, animated from a source position numbered beyond
 * the board's cells.
 */
package game.projectgipf.zertz;

import aiai.core.action.hashless.Add;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class ZertzAdd extends Add
{
    private final static String[] COLOURS = { "", "W", "G", "B", "X" };
    final int colour;
    
    public ZertzAdd(int cell, int colour) 
    { 
        super(cell);
        this.colour = colour;
    }

    @Override
    public int fromCell(Domain resolver) { return ((ZertzGame)resolver).board.length + 3 * colour + 1; }

    @Override
    public String notation(Domain resolver) 
    { 
        return COLOURS[colour] + ((Game)resolver).topology().cellToDescription(toCell(resolver));
    }
}
