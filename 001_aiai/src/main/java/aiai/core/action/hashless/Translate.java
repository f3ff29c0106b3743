/*
 * Moves from one cell to another. Both are key cells in from, to order, or only one when they are
 * equal. The notation joins the two descriptions with - and needs a Game resolver. getFrom and
 * getTo give the same cells as fromCell and toCell without needing a resolver.
 */
package aiai.core.action.hashless;

import aiai.core.action.ActionDisplayType;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class Translate extends AbstractActionInstance
{
    private final int from;
    private final int to;

    public Translate(int from, int to)
    {
        this.from = from;
        this.to = to;
    }

    @Override
    public int fromCell(Domain resolver)
    {
        return from;
    }

    @Override
    public int toCell(Domain resolver)
    {
        return to;
    }

    @Override
    public String notation(Domain resolver)
    {
        Game g = (Game) resolver;
        var t = g.topology();
        return t.cellToDescription(fromCell(resolver)) + "-" + t.cellToDescription(toCell(resolver));
    }

    @Override
    public ActionDisplayType displayType()
    {
        return ActionDisplayType.TRANSLATE;
    }

    public int getTo()
    {
        return to;
    }

    public int getFrom()
    {
        return from;
    }

    @Override
    public int idx()
    {
        return IDX;
    }

    public static final int IDX = 1;
}
