/*
 * Places a new stone of a given colour on a cell. It has no source cell, is displayed as an ADD
 * action, and is written as the colour name, a dash and the cell description.
 */
package game.suchanek.jan.pentagame;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class Add extends AbstractActionInstance
{
    final int stoneType;
    final int cell;
    public static final int IDX = 0;

    public Add(int colour, int cell)
    {
        this.cell = cell;
        this.stoneType = colour;
    }

    @Override
    public int fromCell(Domain resolver)
    {
        // An added stone comes from off the board, so -1 is returned rather than a real cell
        // index.
        return -1;
    }
    @Override
    public int toCell(Domain resolver)
    {
        return cell;
    }
    @Override
    public String notation(Domain resolver)
    {
        Topology t = ((Game)resolver).topology();
        // Colour 0 is written as Black and every other value as Grey, so colour 0 on a cell
        // described as D reads Black-D.
        return (stoneType == 0 ? "Black" : "Grey") + "-" + t.cellToDescription(cell);
    }

    @Override
    public int idx() { return IDX; }

    @Override
    public ActionDisplayType displayType()
    {
        return ActionDisplayType.ADD;
    }
}
