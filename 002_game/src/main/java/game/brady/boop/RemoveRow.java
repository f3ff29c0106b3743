/*
 * An action that clears a line of three: the stored start cell plus the first two cells of its ray
 * in the stored direction. applyAction looks up the same cells and returns three pieces to the
 * reserve.
 */
package game.brady.boop;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

/**
 * Removes a line of three pieces, starting at a cell and running along a direction.
 */
public class RemoveRow extends AbstractActionInstance
{
    final int cell;
    final int dirn;

    public RemoveRow(int cell, int dirn)
    {
        this.cell = cell;
        this.dirn = dirn;
    }

    @Override
    public int fromCell(Domain resolver)
    {
        return cell;
    }

    @Override
    public int toCell(Domain resolver)
    {
        Topology t = ((Game) resolver).topology();
        // The destination is the far end of the line, so the ray must hold at least two cells,
        // which isRow checks before creating the action.
        return t.radials()[cell][dirn][1];
    }

    @Override
    public String notation(Domain resolver)
    {
        Topology t = ((Game) resolver).topology();
        int[] row = t.radials()[cell][dirn];
        return "x" + t.cellToDescription(cell) + "x" + t.cellToDescription(row[0]) + "x" + t.cellToDescription(row[1]);
    }

    @Override
    public ActionDisplayType displayType()
    {
        return ActionDisplayType.REMOVE;
    }

    @Override
    public int idx()
    {
        return IDX;
    }

    /**
     * Action index for removing a line of three.
     */
    public static final int IDX = 100;
}
