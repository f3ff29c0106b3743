/*
 * Describes a placement in Jade that carries a stone colour. The notation gives "White" for colour
 * 1 and "Black" otherwise, and the source cell is Jade's off-board cell for that colour.
 */
package game.thompson.mark;

import aiai.core.action.hashless.Add;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public final class JAdd extends Add {

    final int colour;

    public JAdd(int cell, int colour) {
        super(cell);
        this.colour = colour;
    }

    @Override
    public String notation(Domain resolver) {
        return (this.colour == 1 ? "White " : "Black ") + ((Game) resolver).topology().cellToDescription(this.toCell(resolver));
    }

    @Override
    public int fromCell(Domain ctx) {
        return ((Jade) ctx).offCell(colour);
    }
}
