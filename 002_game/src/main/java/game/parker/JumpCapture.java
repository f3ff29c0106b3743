/*
 * Records one jump capture: the origin, the ordered hop cells whose last entry is the destination,
 * the set of captured cells and an integer value. The notation lists origin, destination and each
 * hop. CamelotGameDrawer draws the hops as a path and marks every captured cell.
 */
package game.parker;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.world.topology.Topology;

public class JumpCapture extends AbstractActionInstance implements Comparable<AbstractActionInstance> {
    final int from;
    final int []hops;
    final IBitBoard2D captures;
    final int value;

    public JumpCapture(int from, int[] hops, IBitBoard2D captures, int value) {
        this.from = from;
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
        sb.append("Jump ");
        sb.append(t.cellToDescription(fromCell(resolver))).append("-");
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
        if (o instanceof JumpCapture) {
            return captures.cardinality() - ((JumpCapture) o).captures.cardinality();
        }
        return 0;
    }
    public static final int IDX=7;
}
