/*
 * Action that removes one plane, picked by its index into game.pieces. Its origin is the plane's
 * current cell and it has no destination; the work is passed to CrosshairsGame.doCrash.
 */
package game.st.crosshairs.actions;

import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.world.topology.Topology;

import game.st.crosshairs.CrosshairsGame;
import game.st.crosshairs.Plane;

public final class Crash extends BasePlaneAction {

    private final int planeId;

    public Crash(final int pid) {
        super(PlaneActions.CRASH);
        planeId = pid;
    }

    @Override
    public final int fromCell(final Domain resolver) {
        final CrosshairsGame game = (CrosshairsGame) resolver;
        // Read from the game each time, so it gives the plane's cell at the moment of the call.
        return game.pieces[planeId].location;
    }

    @Override
    public final int toCell(final Domain resolver) {
        // -1 marks that the plane goes to no cell.
        return -1;
    }

    @Override
    public final String notation(final Domain resolver) {
        final CrosshairsGame game = (CrosshairsGame) resolver;
        final Topology topology = game.topology();
        final Plane p = game.pieces[planeId];
        // Produces text such as the cell description followed by " crashed".
        return topology.cellToDescription(p.location) + " crashed";
    }

    @Override
    public String destinationImageKey(final Drawer drawer, final Domain resolver, final boolean isFlip) {
        // Uses the fixed key "x" in place of a plane image.
        return "x";
    }

    @Override
    public void apply(final CrosshairsGame game) {
        game.doCrash(planeId);
    }
}
