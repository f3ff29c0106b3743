/*
 * Action that moves one plane, picked by its index into game.pieces, to a destination cell while
 * turning it through a Rotations value. Its fields are public, unlike those of Climb. The display
 * methods read the plane's location, direction and height from the game on each call, and apply
 * passes the turn and the action type's height change to doMove.
 */
package game.st.crosshairs.actions;

import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.world.topology.Topology;

import game.st.crosshairs.CrosshairsGame;
import game.st.crosshairs.Plane;
import game.st.crosshairs.PlaneSkin;
import game.st.crosshairs.Rotations;

public final class LevelFlight extends BasePlaneAction {

    public final int planeId, destination;

    public final Rotations rotation;

    public LevelFlight(final int planeId, final int destination, final Rotations rotation) {
        super(PlaneActions.LEVEL);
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
        return "Level flight " + //
                topology.cellToDescription(p.location) + "-" + topology.cellToDescription(destination) + //
                "/" + topology.directionName(r.twist[p.direction]);
    }

    @Override
    public String destinationImageKey(final Drawer drawer, final Domain resolver, final boolean isFlip) {
        final CrosshairsGame game = (CrosshairsGame) resolver;
        // The preview height is the current height plus this action type's heightDelta.
        final int height = game.pieces[planeId].height + actionType.heightDelta;
        final int direction = rotation.twist[game.pieces[planeId].direction];
        // The image is chosen for game.mover, the player whose turn it is.
        return PlaneSkin.key(game.mover, height, direction);
    }

    @Override
    public void apply(final CrosshairsGame game) {
        // Same call shape as Climb; only the height change from heightDelta() differs between the
        // two.
        game.doMove(planeId, destination, rotation.twist[game.pieces[planeId].direction], heightDelta());
    }
}
