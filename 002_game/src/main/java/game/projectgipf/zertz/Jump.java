/*
 * Represents a move in which a piece jumps from one cell over a captured cell to a landing cell,
 * displayed as a translation.
 */
package game.projectgipf.zertz;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;

public class Jump extends AbstractActionInstance
{
    final int from, captures, to;

    public Jump(int from, int captures, int to)
    {
        this.from = from;
        this.captures = captures;
        this.to = to;
    }
    
    @Override
    public <T extends Domain> int fromCell(T resolver) { return from; }

    @Override
    public <T extends Domain> int toCell(T resolver)   { return to; }

    @Override
    public <T extends Domain> String notation(T resolver) 
    {
        ZertzGame game = (ZertzGame)resolver;
        // The resolver must be a ZertzGame; the notation joins the origin and landing cell
        // descriptions with "-" and then appends "x" and the captured cell.
        return game.topology().cellToDescription(from) + "-" + game.topology().cellToDescription(to) + "x" + game.topology().cellToDescription(captures);
    }
    
    @Override
    public ActionDisplayType displayType() { return ActionDisplayType.TRANSLATE; }

}
