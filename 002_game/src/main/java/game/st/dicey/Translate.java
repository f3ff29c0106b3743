/*
 * Holds one die move: the source cell, the landing cell, and the pip value after moving, where 7
 * means the die leaves the board.
 */
package game.st.dicey;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

///////////////////////////////////////////////////////////////////////////////////////////////

public class Translate extends AbstractActionInstance
{
    final int from;
    final int to;
    final int newPips;

    public static final int IDX = 1;

    public Translate(int from, int to, int newPips)
        {
        this.from = from;
        this.to = to;
        this.newPips = newPips;
        }

    @Override
    public int fromCell(Domain resolver)
        { return from; }
    @Override
    public int toCell(Domain resolver)
        { return to; }

    @Override
    public String notation(Domain resolver)
        {
        Topology t = ((Game)resolver).topology();
        // Written as from-to followed by =n when the die stays on the board, or by x when newPips
        // exceeds 6 and the die is removed, e.g. c2-e2=3.
        return t.cellToDescription(fromCell(resolver)) + "-" + t.cellToDescription(toCell(resolver))
                + (newPips<=6 ? "="+newPips : "x");
        }

    @Override
    public ActionDisplayType displayType()
        { return ActionDisplayType.TRANSLATE; }

    @Override
    public int idx()
        { return IDX; }
}
