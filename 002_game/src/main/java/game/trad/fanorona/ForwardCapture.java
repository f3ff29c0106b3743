/*
 * A Fanorona capture move that steps the piece on cell one place in direction dirn. The
 * destination is not stored. toCell reads it from the adjacency table of the resolver's topology,
 * so any resolver passed to toCell, keyCells, isKeyCell or notation must be a Fanorona. Only the
 * start and destination count as key cells. The move has no key codes and a relative hash of zero.
 */
package game.trad.fanorona;

import aiai.core.action.ActionDisplayStyle;
import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.world.topology.Topology;

public class ForwardCapture implements ActionInstance {

    final int cell;
    final int dirn;

    /**
     * Type index that idx() reports for every instance.
     */
    public static final int IDX = 3;

    public ForwardCapture(int cell, int dirn) {
        this.cell = cell;
        this.dirn = dirn;
    }

    @Override
    public <T extends Domain> boolean isKeyCell(T resolver, int test) {
        // True only when test is the start cell or the destination cell, and the destination is
        // looked up again on each call.
        if(test != fromCell(resolver)
        && test != toCell(resolver)) {
            return false;
        }
        return true;
    }

    @Override
    public <T extends Domain> boolean isKeyCode(T resolver, int code) {
        return false;
    }

    @Override
    public <T extends Domain> int fromCell(T resolver) {
        return cell;
    }

    @Override
    public <T extends Domain> int toCell(T resolver) {
        final Topology t = ((Fanorona) resolver).topology();
        return t.adjacencies()[cell][dirn];
    }

    @Override
    public <T extends Domain> int[] keyCells(T resolver) {
        return new int[]{fromCell(resolver), toCell(resolver)};
    }

    @Override
    public <T extends Domain> long relativeHash(T resolver) {
        return 0;
    }

    @Override
    public <T extends Domain> String notation(T resolver) {
        final Topology t = ((Fanorona)resolver).topology();
        // Written as the start description, a dash, the destination description and a trailing x
        // for the capture.
        return t.cellToDescription(cell) + "-" + t.cellToDescription(toCell(resolver)) + "x";
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.TRANSLATE;
    }

    @Override
    public ActionDisplayStyle displayStyle() {
        return ActionDisplayStyle.DEFAULT;
    }

    @Override
    public int priority() {
        return 0;
    }

    @Override
    public boolean isPass() {
        return false;
    }

    @Override
    public boolean isSwapSides() {
        return false;
    }

    @Override
    public int idx() {
        return IDX;
    }
}
