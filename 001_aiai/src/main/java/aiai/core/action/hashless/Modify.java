/*
 * Abstract base for in-place actions on one cell. Source and destination are the same cell, so
 * keyCells is that cell. Notation is left to subclasses, and idx 14 is shared by any subclass that
 * does not override it.
 */
package aiai.core.action.hashless;

import aiai.core.action.ActionDisplayType;
import aiai.core.domain.Domain;

public abstract class Modify extends AbstractActionInstance
{
    final int cell;

    public Modify(int cell)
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

    @Override
    public int idx()
    {
        return IDX;
    }

    public static final int IDX = 14;
}
