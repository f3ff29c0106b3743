/*
 * Action that moves one plane, picked by its index into game.pieces, to a destination cell while
 * turning it through a Rotations value and changing its height. The display methods read the
 * plane's location, direction and height from the game each time they are called, so they describe
 * the move from the plane's position at that moment.
 */
package game.st.crosshairs.actions;

import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.world.topology.Topology;

import game.st.crosshairs.CrosshairsGame;
import game.st.crosshairs.Plane;
import game.st.crosshairs.PlaneSkin;
import game.st.crosshairs.Rotations;

public final class Climb extends BasePlaneAction {

    private final int planeId, destination;
    private final Rotations rotation;

    public Climb(final int planeId, final int destination, final Rotations rotation) {
        super(PlaneActions.CLIMB);
        this.planeId = planeId;
        this.destination = destination;
        this.rotation = rotation;
    }

    @Override
    public final int fromCell(final Domain resolver) {
        final CrosshairsGame game = (CrosshairsGame) resolver;
        // Read from the game each time, not stored in the action.
        return game.pieces[planeId].location;
    }

    @Override
    public final int toCell(final Domain resolver) {
        return destination;
    }

    @Override
    public final String notation(final Domain resolver) {
        final CrosshairsGame game = (CrosshairsGame) resolver;
        final Topology topology = game.topology();
        final Plane p = game.pieces[planeId];
        final Rotations r = rotation;
        return "Climb " + //
                topology.cellToDescription(p.location) + "-" + topology.cellToDescription(destination) + //
                "/" + topology.directionName(r.twist[p.direction]);
    }

    @Override
    public String destinationImageKey(final Drawer drawer, final Domain resolver, final boolean isFlip) {
        final CrosshairsGame game = (CrosshairsGame) resolver;
        // The preview height is the current height plus the action type's heightDelta, which shows
        // the plane at its height after the climb.
        final int height = game.pieces[planeId].height + actionType.heightDelta;
        final int direction = rotation.twist[game.pieces[planeId].direction];
        // The image is chosen for game.mover, the player whose turn it is.
        return PlaneSkin.key(game.mover, height, direction);
    }

    @Override
    public void apply(final CrosshairsGame game) {
        // Passes the turned direction and heightDelta() to doMove, the same call LevelFlight
        // makes.
        game.doMove(planeId, destination, rotation.twist[game.pieces[planeId].direction], heightDelta());
    }
}
