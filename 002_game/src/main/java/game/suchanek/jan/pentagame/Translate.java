/*
 * Describes moving the mover's piece of one colour to a target cell; idx() reports 1.
 */
package game.suchanek.jan.pentagame;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public final class Translate extends AbstractActionInstance {
    final int from, to, colour;
    public static final int IDX = 1;

    public Translate(int colour, int from, int to) {
        this.colour = colour;
        this.from = from;
        this.to = to;
    }

    @Override
    public int fromCell(Domain resolver) {
        // The origin is the game's virtual piece location for the current mover and this colour,
        // not the stored from field, which notation prints.
        Pentagame game = (Pentagame) resolver;
        return game.virtualPieceLocation(game.mover, colour);
    }

    @Override
    public int toCell(Domain resolver) {
        return to;
    }

    @Override
    public String notation(Domain resolver) {
        Topology t = ((Game) resolver).topology();
        String piece = (Pentagame.C_ABBR[colour]) + " " + (Pentagame.W_ABBR[((Pentagame) resolver).mover]);
        // A move from 25 to 30 yields the colour abbreviation, a space, the mover abbreviation,
        // then @25-30.
        return piece + "@" + t.cellToDescription(from) + "-" + t.cellToDescription(to);
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.TRANSLATE;
    }

    @Override
    public int idx() {
        return IDX;
    }
}
