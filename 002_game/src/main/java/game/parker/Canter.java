/*
 * Holds a canter with a fixed origin and destination, shown with TRANSLATE display and written as
 * "Canter" plus the two topology cell names. Its idx value of 101 is what CamelotGameDrawer
 * switches on to draw it like a plain move.
 */
package game.parker;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class Canter extends AbstractActionInstance {
    private final int from;
    private final int to;

    public Canter(int from, int to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public int fromCell(Domain resolver) {
        return from;
    }

    @Override
    public int toCell(Domain resolver) {
        return to;
    }

    @Override
    public String notation(Domain resolver) {
        // A resolver that is not a Game makes this cast throw ClassCastException.
        Topology t = ((Game) resolver).topology();
        return "Canter " + t.cellToDescription(fromCell(resolver)) + "-" + t.cellToDescription(toCell(resolver));
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.TRANSLATE;
    }
    public int getTo() {
        return to;
    }

    public int getFrom() {
        return from;
    }

    @Override
    public int idx() {
        return Canter.IDX;
    }

    public static final int IDX = 101;
}
