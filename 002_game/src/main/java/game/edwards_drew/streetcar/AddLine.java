/*
 * Describes a move that places a line on one hex edge. It has no source cell, its target is the
 * game's cell for that edge, and its notation is the edge's text.
 */
package game.edwards_drew.streetcar;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;

import world.topology.ExtendedHexHex;

public class AddLine extends AbstractActionInstance {

    final ExtendedHexHex.Edge edge;

    public AddLine(ExtendedHexHex.Edge edge) {
        this.edge = edge;
    }

    @Override
    public int fromCell(Domain resolver) {
        // -1 means there is no source cell, because this action only adds.
        return -1;
    }

    @Override
    public int toCell(Domain resolver) {
        // The resolver must be a StreetcarGame, or the cast throws ClassCastException.
        StreetcarGame msr = (StreetcarGame) resolver;
        return msr.edgeToLineCell(edge);
    }

    @Override
    public String notation(Domain resolver) {
        return edge.toString();
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.ADD;
    }

    @Override
    public int idx() {
        return IDX;
    }

    public static final int IDX = 0;
}
