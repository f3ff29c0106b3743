/*
 * Acts on one cell, reported as the source with -1 as the destination, so keyCells is just that
 * cell; priority 1 replaces the base default of 10.
 */
package aiai.core.action.hashless;

import aiai.core.action.ActionDisplayType;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class Capture extends AbstractActionInstance
{
    final int cell;

    public Capture(int cell)
    {
        this.cell = cell;
    }

    @Override
    public int priority()
    {
        return 1;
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
     * Prefixes the cell description with x, whereas Remove prints the description alone; the
     * resolver must be a Game.
     */
    @Override
    public String notation(Domain resolver)
    {
        Game g = (Game) resolver;

        return "x" + g.topology().cellToDescription(fromCell(resolver));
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

    public static final int IDX = 10;
}
