/*
 * Records a furl move as a Translate from a source counter's cell to the stack cell, keeping the
 * direction index from stack toward source, and prints "Furl from:to".
 */
package game.st.furl;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class Furl extends Translate
{
    final int dirn;

    public Furl(int from, int to, int dirn) {
        super(from, to);
        this.dirn = dirn;
    }

    @Override public String notation(Domain resolver) {
        final Topology t = ((Game)resolver).topology();
        return "Furl " + t.cellToDescription(fromCell(resolver)) + ":" + t.cellToDescription(toCell(resolver));
    }
}
