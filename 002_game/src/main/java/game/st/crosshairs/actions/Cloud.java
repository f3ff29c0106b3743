/*
 * Action that puts a cloud on a destination cell. It has no origin cell, uses the simple class
 * name of CloudSkin ("CloudSkin") as its preview image key, and passes the work to
 * CrosshairsGame.doCloud.
 */
package game.st.crosshairs.actions;

import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.world.topology.Topology;

import game.st.crosshairs.CloudSkin;
import game.st.crosshairs.CrosshairsGame;

public final class Cloud extends BasePlaneAction {

    private final int destination;

    public Cloud(final int d) {
        super(PlaneActions.CLOUD);
        destination = d;
    }

    @Override
    public final int fromCell(final Domain resolver) {
        // -1 marks that the cloud comes from no cell on the board.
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
        // Produces text such as "Cloud " followed by the cell description.
        return "Cloud " + topology.cellToDescription(destination);
    }

    @Override
    public String destinationImageKey(final Drawer drawer, final Domain resolver, final boolean isFlip) {
        // The key is the bare class name, with no player, height or direction part.
        return CloudSkin.class.getSimpleName();
    }

    @Override
    public void apply(final CrosshairsGame game) {
        game.doCloud(destination);
    }
}
