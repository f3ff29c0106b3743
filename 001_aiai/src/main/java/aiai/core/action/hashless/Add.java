/*
 * Records an action with only a destination cell: fromCell is -1, so keyCells yields just that
 * cell.
 */
package aiai.core.action.hashless;

import aiai.core.action.ActionDisplayType;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class Add extends AbstractActionInstance
{
    final int cell;

    public Add(int cell)
    {
        this.cell = cell;
    }

    @Override
    public int fromCell(Domain resolver)
    {
        return -1;
    }

    @Override
    public int toCell(Domain resolver)
    {
        return cell;
    }

    /**
     * Requires the resolver to be a Game, or the cast throws ClassCastException; the text is the
     * topology's description of the target cell.
     */
    @Override
    public String notation(Domain resolver)
    {
        Game g = (Game) resolver;
        return g.topology().cellToDescription(toCell(resolver));
    }

    @Override
    public ActionDisplayType displayType()
    {
        return ActionDisplayType.ADD;
    }

    public int cell()
    {
        return cell;
    }

    @Override
    public int idx()
    {
        return IDX;
    }

    public static final int IDX = 0;
}
