/*
 * Sets a cell's value in place. Source and destination are the same cell, so keyCells is that
 * single cell, and the base priority of 10 is kept, unlike ChangeOwner's 1.
 */
package aiai.core.action.hashless;

import aiai.core.action.ActionDisplayType;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class ChangeValue extends AbstractActionInstance
{
    final int cell;
    final int value;

    public ChangeValue(int cell, int value)
    {
        this.cell = cell;
        this.value = value;
    }

    @Override
    public int fromCell(Domain resolver)
    {
        return cell;
    }

    @Override
    public int toCell(Domain resolver)
    {
        return cell;
    }

    @Override
    public ActionDisplayType displayType()
    {
        return ActionDisplayType.MODIFY;
    }

    public int cell()
    {
        return cell;
    }

    public int value()
    {
        return value;
    }

    @Override
    public int idx()
    {
        return IDX;
    }

    /**
     * Builds the cell description followed by -> and the raw integer, so a value of 3 ends in ->3;
     * the cast needs a Game resolver.
     */
    @Override
    public <T extends Domain> String notation(T resolver)
    {
        var t = ((Game)resolver).topology();
        var cell = fromCell(resolver);
        return t.cellToDescription(cell) + "->" + value;
    }

    public static final int IDX = 15;
}
