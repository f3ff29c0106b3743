/*
 * Carries a squad move paid for with a captured cube, holding source, destination and the cube
 * colour index. The game dispatches on idx 100 and reads cube directly. notation prints both cell
 * descriptions and the cube's colour name.
 */
package game.edwards_drew.moon_squad;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class StartSquadSequence extends AbstractActionInstance
{
    /**
     * Indexed by cube colour 1-5; entry 0 is unused.
     */
    private final static String[] CNAMES = { "", "Black", "Pink", "Purple", "Orange", "White" };

    private final int from;
    private final int to;
    final int cube;

    /**
     * Must equal the value applyAction tests to handle this action.
     */
    public final static int IDX = 100;

    public StartSquadSequence(final int from, final int to, final int cube)
    {
        this.from = from;
        this.to = to;
        this.cube = cube;
    }

    public int fromCell(final Domain resolver)
    {
        return this.from;
    }

    public int toCell(final Domain resolver)
    {
        return this.to;
    }

    public String notation(final Domain resolver)
    {
        Topology t = ((Game) resolver).topology();

        return t.cellToDescription(fromCell(resolver)) + "-" + t.cellToDescription(toCell(resolver))+" x "+CNAMES[this.cube];
    }

    public ActionDisplayType displayType()
    {
        return ActionDisplayType.TRANSLATE;
    }

    public int getTo()
    {
        return this.to;
    }

    public int getFrom()
    {
        return this.from;
    }

    public int idx()
    {
        return IDX;
    }
}
