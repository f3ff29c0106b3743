/*
 * Places a flower of the given colour on a cell. The notation uses "W" for colour 1 and "B"
 * otherwise, and the move is shown as coming from that colour's off-board cell.
 */
package game.schutz;

import aiai.core.action.hashless.Add;
import aiai.core.domain.Domain;

/**
 * Add Action
 */
public class WAdd extends Add {

    final int colour;

    public WAdd(int colour, int cell)
    {
        super(cell);
        this.colour = colour;
    }

    @Override
    public String notation(Domain resolver)
    {
        WizardsGarden game = (WizardsGarden) resolver;
        return (colour == 1 ? "W" : "B")
                + game.topology().cellToDescription(this.toCell(resolver));
    }

    @Override
    public int fromCell(Domain resolver)
    {
        WizardsGarden game = (WizardsGarden) resolver;
        // Each colour has its own off-board supply cell, which is used as the move's source.
        return game.offCell(colour);
    }

}
