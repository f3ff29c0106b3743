/*
 * Moves a grey stone between two fixed cells. Source and target are returned exactly as stored,
 * and the notation reads Grey@from-to using the topology's cell descriptions.
 */
package game.suchanek.jan.pentagame;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

/**
 * Move a grey piece from one board location to another.
 */
public final class MoveGrey extends AbstractActionInstance
{
    final int from;
    final int to;
    final int idx;
    public static final int IDX = 100;


    public MoveGrey(int idx, int from, int to)
    {
        this.idx = idx;
        this.from = from;
        this.to = to;
    }

    @Override
    public int fromCell(Domain resolver)
    {
        return from;
    }
    @Override
    public int toCell(Domain resolver)
    {
        return to;
    }
    @Override
    public String notation(Domain resolver)
    {
        Topology t = ((Game)resolver).topology();
        String piece = "Grey";

        return piece +
           "@" + t.cellToDescription(from) +
           "-" + t.cellToDescription(to) ;
    }

    @Override
    public ActionDisplayType displayType()
    {
        // Uses the same display type as Exchange, because the stone goes from one board cell to
        // another.
        return ActionDisplayType.TRANSLATE;
    }

    @Override
    public int idx() { return IDX; }
}
