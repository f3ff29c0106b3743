/*
 * Reports true from isSwapSides. The stored cell serves as both source and destination, so
 * keyCells is that one cell, or empty if the cell is -1. Notation is always Swap, and priority is
 * 1.
 */
package aiai.core.action.hashless;

import aiai.core.action.ActionDisplayType;
import aiai.core.domain.Domain;

public class SwapSides extends AbstractActionInstance
{
    private final int lastPiece;

    public SwapSides(int lastPiece)
    {
        this.lastPiece = lastPiece;
    }

    @Override
    public int priority()
    {
        return 1;
    }

    @Override
    public boolean isSwapSides()
    {
        return true;
    }

    @Override
    public int fromCell(Domain resolver)
    {
        return lastPiece;
    }

    @Override
    public int toCell(Domain resolver)
    {
        return lastPiece;
    }

    @Override
    public String notation(Domain resolver)
    {
        return "Swap";
    }

    @Override
    public ActionDisplayType displayType()
    {
        return ActionDisplayType.SWAP_SIDES;
    }

    @Override
    public boolean isPass()
    {
        return false;
    }

    @Override
    public int idx()
    {
        return IDX;
    }

    public static final int IDX = 3;
}
