/*
 * Represents one step of a walk as a fixed pair of from and to cells, and the game applies up to
 * two walks per turn. Its notation is Walk followed by both cells as the topology describes them,
 * joined by a hyphen.
 */
package game.field.christopher;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class Walk extends AbstractActionInstance {

    private final int from, to;
    public static final int IDX = 1;

    public Walk(int from, int to) {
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
        return "Walk " + t.cellToDescription(fromCell(resolver)) + "-" + t.cellToDescription(toCell(resolver));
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
