/*
 * Records a move from one cell to another that is displayed as a translation. Both cells are key
 * cells unless they are equal, and priority is 1 instead of the base 10.
 */
package aiai.core.action.hashless;

import aiai.core.action.ActionDisplayType;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class ReplacementCapture extends AbstractActionInstance
{
    private final int from;
    private final int to;

    public ReplacementCapture(int from, int to)
    {
        this.from = from;
        this.to = to;
    }

    @Override
    public int priority()
    {
        return 1;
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

    /**
     * Where Translate joins the two descriptions with -, this joins them with x; the resolver must
     * be a Game.
     */
    @Override
    public String notation(Domain resolver)
    {
        Game g = (Game) resolver;
        var t = g.topology();
        return t.cellToDescription(fromCell(resolver)) + "x" + t.cellToDescription(toCell(resolver));
    }

    @Override
    public ActionDisplayType displayType()
    {
        return ActionDisplayType.TRANSLATE;
    }

    /**
     * Both getters return the same cells as toCell and fromCell, without needing a resolver.
     */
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

    public static final int IDX = 8;

}
