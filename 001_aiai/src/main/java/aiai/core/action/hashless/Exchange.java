/*
 * Pairs two cells for an exchange. The initiating cell is reported as the source and the other
 * cell as the destination, so keyCells gives both, or one if they are the same cell.
 */
package aiai.core.action.hashless;

import aiai.core.action.ActionDisplayType;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class Exchange extends AbstractActionInstance
{
    private final int initiatingCell;
    private final int exchangeCell;

    public Exchange(int initiatingCell, int exchangeCell)
    {
        this.initiatingCell = initiatingCell;
        this.exchangeCell = exchangeCell;
    }

    @Override
    public int fromCell(Domain resolver)
    {
        return initiatingCell;
    }

    @Override
    public int toCell(Domain resolver)
    {
        return exchangeCell;
    }

    /**
     * Joins the two cell descriptions with <->; the resolver must be a Game.
     */
    @Override
    public String notation(Domain resolver)
    {
        Game g = (Game) resolver;
        var t = g.topology();
        return t.cellToDescription(fromCell(resolver)) + "<->" + t.cellToDescription(toCell(resolver));
    }

    @Override
    public ActionDisplayType displayType()
    {
        return ActionDisplayType.EXCHANGE;
    }

    /**
     * getTo and getFrom return the same cells as toCell and fromCell, without needing a resolver.
     */
    public int getTo()
    {
        return exchangeCell;
    }

    public int getFrom()
    {
        return initiatingCell;
    }

    @Override
    public int idx()
    {
        return IDX;
    }

    public static final int IDX = 9;

}
