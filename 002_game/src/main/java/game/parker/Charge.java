/*
 * Records one charge: its origin, the cell where captures begin, the ordered hop cells ending at
 * the destination, the set of captured cells and an integer value. fromCell and toCell read the
 * origin and the last hop, while CamelotGameDrawer uses captureStart, hops and captures to draw
 * the route. compareTo orders charges by how many cells they capture.
 */
package game.parker;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.world.topology.Topology;

public class Charge extends AbstractActionInstance implements Comparable<AbstractActionInstance> {
    /**
     * captureStart may differ from from; the drawer then adds it as an extra path point after the
     * origin.
     */
    final int from,captureStart;
    final int []hops;
    final IBitBoard2D captures;
    final int value;

    public Charge(int from, int captureStart, int[] hops, IBitBoard2D captures, int value) {
        this.from = from;
        this.captureStart = captureStart;
        this.hops = hops;
        this.captures = captures;
        this.value = value;
    }

    @Override
    public int fromCell(Domain resolver) {
        return from;
    }

    @Override
    public int toCell(Domain resolver) {
        // hops must be non-empty, since the destination is read from its last entry.
        return hops[hops.length-1];
    }

    @Override
    public String notation(Domain resolver) {
        StringBuilder sb  = new StringBuilder();
        Topology t = ((Game) resolver).topology();
        sb.append("Charge ");
        sb.append(t.cellToDescription(fromCell(resolver))).append("...");
        sb.append(t.cellToDescription(captureStart)).append("-");
        sb.append(t.cellToDescription(toCell(resolver)));
        for (int hop:hops) {
            sb.append("x").append(t.cellToDescription(hop));
        }
        return sb.toString();
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.TRANSLATE;
    }

    @Override
    public int idx() {
        return IDX;
    }

    @Override
    public int compareTo(AbstractActionInstance o) {
        if (o instanceof Charge) {
            return captures.cardinality() - ((Charge) o).captures.cardinality();
        }
        return 0;
    }
    public static final int IDX=100;
}
