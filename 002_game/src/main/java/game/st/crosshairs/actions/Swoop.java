/*
 * Action that moves one plane, picked by its index into game.pieces, to a destination cell while
 * turning it through a Rotations value and changing its height. The display methods read the
 * plane's state from the game on each call. apply passes the move to doSwoop, the method PowerDive
 * also uses.
 */
package game.st.crosshairs.actions;

import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.world.topology.Topology;

import game.st.crosshairs.CrosshairsGame;
import game.st.crosshairs.Plane;
import game.st.crosshairs.PlaneSkin;
import game.st.crosshairs.Rotations;

public final class Swoop extends BasePlaneAction {

    private final int planeId, destination;
    private final Rotations rotation;

    public Swoop(final int planeId, final int destination, final Rotations rotation) {
        super(PlaneActions.SWOOP);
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
        return "Swoop " + //
                topology.cellToDescription(p.location) + "-" + topology.cellToDescription(destination) + //
                "/" + topology.directionName(r.twist[p.direction]);
    }

    @Override
    public String destinationImageKey(final Drawer drawer, final Domain resolver, final boolean isFlip) {
        final CrosshairsGame game = (CrosshairsGame) resolver;
        // This reads heightDelta from the PlaneActions.SWOOP constant itself, where the other
        // moves read it from actionType.
        final int height = game.pieces[planeId].height + PlaneActions.SWOOP.heightDelta;
        final int direction = rotation.twist[game.pieces[planeId].direction];
        // The image is chosen for game.mover, the player whose turn it is.
        return PlaneSkin.key(game.mover, height, direction);
    }

    @Override
    public void apply(final CrosshairsGame game) {
        // Passes the turned direction and heightDelta() to doSwoop.
        game.doSwoop(planeId, destination, rotation.twist[game.pieces[planeId].direction], heightDelta());
    }
}
