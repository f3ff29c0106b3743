/*
 * Records an unfurl move from a stack cell to the last cell it spreads over, keeping the direction
 * index, and prints "Unfurl from:to".
 */
package game.st.furl;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class Unfurl extends Translate
{
    final int dirn;

    public Unfurl(int from, int to, int dirn) {
        super(from, to);
        this.dirn = dirn;
    }

    @Override public String notation(Domain resolver) {
        final Topology t = ((Game)resolver).topology();
        return "Unfurl " + t.cellToDescription(fromCell(resolver)) + ":" + t.cellToDescription(toCell(resolver));
    }
}
