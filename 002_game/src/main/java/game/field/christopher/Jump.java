/*
 * Represents a jump as a fixed pair of from and to cells, which the game reads back when it
 * applies the move. Its notation is Jump followed by both cells as the game's topology describes
 * them, joined by a hyphen, and it is displayed as a translation.
 */
package game.field.christopher;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class Jump extends AbstractActionInstance {

    private final int from, to;
    public static final int IDX = 1;

    public Jump(int from, int to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public int fromCell(Domain resolver) {
        return this.from;
    }

    @Override
    public int toCell(Domain resolver) {
        return this.to;
    }

    @Override
    public String notation(Domain resolver) {
        // The resolver must be a Game, because it is cast to reach the topology.
        final Topology t = ((Game) resolver).topology();
        return "Jump " + t.cellToDescription(fromCell(resolver)) + "-" + t.cellToDescription(toCell(resolver));
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.TRANSLATE;
    }

    public int getTo() {
        return this.to;
    }

    public int getFrom() {
        return this.from;
    }

    @Override
    public int idx() {
        return IDX;
    }
}
