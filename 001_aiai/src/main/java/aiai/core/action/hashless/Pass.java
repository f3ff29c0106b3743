/*
 * Acts on no cell: both ends are -1, so keyCells is empty. isPass is true, notation is the fixed
 * text Pass, and priority is 100. ForcedPass and VoluntaryPass extend it and change only idx.
 */
package aiai.core.action.hashless;

import aiai.core.action.ActionDisplayType;
import aiai.core.domain.Domain;

public class Pass extends AbstractActionInstance
{
    public Pass()
    {

    }

    @Override
    public int priority()
    {
        return 100;
    }

    @Override
    public int fromCell(Domain resolver)
    {
        return -1;
    }

    @Override
    public int toCell(Domain resolver)
    {
        return -1;
    }

    @Override
    public String notation(Domain resolver)
    {
        return "Pass";
    }

    @Override
    public ActionDisplayType displayType()
    {
        return ActionDisplayType.PASS;
    }

    @Override
    public boolean isPass()
    {
        return true;
    }

    @Override
    public int idx()
    {
        return IDX;
    }

    public static final int IDX = 6;
}
