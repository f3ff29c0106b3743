/*
 * Moves from one cell to another while naming a third, captured cell. Only from and to come back
 * from fromCell and toCell, so the inherited keyCells and isKeyCell never include the captured
 * cell.
 */
package aiai.core.action.hashless;

import aiai.core.action.ActionDisplayType;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class JumpCapture extends AbstractActionInstance
{
    private final int from;
    private final int to;
    private final int capture;

    public JumpCapture(int from, int to, int capture)
    {
        this.from = from;
        this.to = to;
        this.capture = capture;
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
     * Ignores the resolver; the parameter only matches the other cell accessors.
     */
    public int capture(Domain resolver)
    {
        return capture;
    }

    /**
     * Writes the from and to descriptions joined by -, then x and the captured cell's description;
     * the resolver must be a Game.
     */
    @Override
    public String notation(Domain resolver)
    {
        Game g = (Game) resolver;
        var t = g.topology();
        return t.cellToDescription(fromCell(resolver)) + "-" + t.cellToDescription(toCell(resolver)) + "x" + t.cellToDescription(capture(resolver));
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

    public static final int IDX = 7;

}
