/*
 * Acts on one cell, reported as the source with -1 as the destination, so keyCells is that cell;
 * it keeps the base priority of 10, unlike Capture's 1.
 */
package aiai.core.action.hashless;

import aiai.core.action.ActionDisplayType;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class Remove extends AbstractActionInstance
{
    final int cell;

    public Remove(int cell)
    {
        this.cell = cell;
    }

    @Override
    public int fromCell(Domain resolver)
    {
        return cell;
    }

    @Override
    public int toCell(Domain resolver)
    {
        return -1;
    }

    /**
     * Prints only the cell description, with no prefix; the resolver must be a Game.
     */
    @Override
    public String notation(Domain resolver)
    {
        Game g = (Game) resolver;
        return g.topology().cellToDescription(fromCell(resolver));
    }

    @Override
    public ActionDisplayType displayType()
    {
        return ActionDisplayType.REMOVE;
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

    public static final int IDX = 2;
}
