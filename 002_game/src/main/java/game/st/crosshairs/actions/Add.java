/*
 * Action that puts a new plane on the board at a given cell, facing a given direction. It has no
 * origin cell, previews the mover's plane at height 0 facing that direction, and passes the work
 * to CrosshairsGame.doAdd.
 */
package game.st.crosshairs.actions;

import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.world.topology.Topology;

import game.st.crosshairs.CrosshairsGame;
import game.st.crosshairs.PlaneSkin;

public final class Add extends BasePlaneAction {

    public final int direction, destination;

    public Add(final int direction, final int destination) {
        super(PlaneActions.ADD);
        this.direction = direction;
        this.destination = destination;
    }

    @Override
    public final int fromCell(final Domain resolver) {
        // -1 marks that the plane comes from no cell on the board.
        return -1;
    }

    @Override
    public final int toCell(final Domain resolver) {
        return destination;
    }

    @Override
    public final String notation(final Domain resolver) {
        final CrosshairsGame game = (CrosshairsGame) resolver;
        final Topology topology = game.topology();
        // Produces text such as "Take-off " followed by the cell description, a slash and the
        // direction name.
        return "Take-off " + topology.cellToDescription(destination) + "/" + topology.directionName(direction);
    }

    @Override
    public String destinationImageKey(final Drawer drawer, final Domain resolver, final boolean isFlip) {
        final CrosshairsGame game = (CrosshairsGame) resolver;
        // The preview always uses height 0 and the player whose turn it is.
        return PlaneSkin.key(game.mover, 0, direction);
    }

    @Override
    public void apply(final CrosshairsGame game) {
        // doAdd takes destination first and direction second, the reverse of this class's
        // constructor.
        game.doAdd(destination, direction);
    }
}
