/*
 * Supplies default behaviour for actions built from plain cell numbers: priority 10, no pass or
 * side swap, no key codes, and a relativeHash of -1. Subclasses give fromCell and toCell, using -1
 * for an absent end. keyCells turns those two ends into an array of the distinct real cells, and
 * isKeyCell scans that array.
 */
package aiai.core.action.hashless;

import aiai.core.action.ActionDisplayStyle;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

public abstract class AbstractActionInstance implements ActionInstance
{
    @Override
    public int priority()
    {
        return 10;
    }

    @Override
    public boolean isPass()
    {
        return false;
    }

    @Override
    public boolean isSwapSides()
    {
        return false;
    }

    /**
     * Drops each end equal to -1 and collapses equal ends. So from=3,to=-1 gives {3}, from=to=4
     * gives {4}, and from=2,to=7 gives {2,7}. A new array is built on every call.
     */
    @Override
    public <T extends Domain> int[] keyCells(T resolver)
    {
        var from = fromCell(resolver);
        var to = toCell(resolver);

        if(from == IDX && to == IDX)
        {
            return new int[]{};
        }

        if(from == IDX)
        {
            return new int[]{to};
        }

        if(to == IDX)
        {
            return new int[]{from};
        }

        if(from==to)
        {
            return new int[]{from};
        }

        return new int[]{from,to};
    }

    @Override
    public <T extends Domain> boolean isKeyCell(T resolver, int testCell)
    {
        for(var key:keyCells(resolver))
        {
            if(key==testCell)
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public <T extends Domain> boolean isKeyCode(T resolver, int code)
    {
        return false;
    }

    @Override
    public <T extends Domain> long relativeHash(T resolver)
    {
        return IDX;
    }

    @Override
    public ActionDisplayStyle displayStyle()
    {
        return ActionDisplayStyle.DEFAULT;
    }

    @Override
    public int idx()
    {
        throw new UnsupportedOperationException("idx() not implemented for this type");
    }

    /**
     * Sentinel for no cell; the comparisons above use this class's value even where a subclass
     * declares its own IDX.
     */
    public static final int IDX = -1;

}
