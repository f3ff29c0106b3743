/*
 * Places one of the moving player's kittens on a chosen board cell. The move is drawn as an
 * addition from that owner's off-board kitten cell, notated as "Kitten-" plus the cell
 * description, and tagged with index 101.
 */
package game.brady.boop;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class AddKitten extends AbstractActionInstance {
    final int cell;
    public static final int IDX = 101;

    public AddKitten(final int cell) {
        this.cell = cell;
    }

    @Override
    public int fromCell(final Domain resolver) {
        final BoopGame game = (BoopGame) resolver;
        // Passing false selects the owner's kitten supply rather than the cat supply.
        return game.offCell(game.getOwner(), false);
    }

    @Override
    public int toCell(final Domain resolver) {
        return this.cell;
    }

    @Override
    public String notation(final Domain resolver) {
        final Topology t = ((Game) resolver).topology();
        return "Kitten-" + t.cellToDescription(toCell(resolver));
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.ADD;
    }

    public int cell() {
        return this.cell;
    }

    @Override
    public int idx() {
        return IDX;
    }
}
