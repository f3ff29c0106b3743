package game.ty_bomba;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

/**
 * Takes a stack off the board from its cell, scoring its height; index 2.
 */
public class BearOff extends Translate {

    public BearOff(int from, int to) {
        super(from, to);
    }

    @Override
    public String notation(Domain resolver) {
        // Only the source cell is named, followed by "-off".
        return ((Game) resolver).topology().cellToDescription(getFrom()) + "-off";
    }

    @Override
    public int idx() {
        // Index 2 sets it apart from Boom's 1.
        return 2;
    }
}
