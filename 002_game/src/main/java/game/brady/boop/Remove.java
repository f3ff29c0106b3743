/*
 * An action that takes one of the mover's pieces off a single cell, written as "x" before the
 * cell's description. Its idx of 2 selects the single-removal branch of BoopGame's applyAction.
 */
package game.brady.boop;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class Remove extends AbstractActionInstance
{
    final int cell;

    public Remove(int cell)
    {
        this.cell = cell;
    }

    @Override
    public int fromCell(Domain resolver)
    {
        return cell;
    }

    @Override
    public int toCell(Domain resolver)
    {
        // There is no destination, since the piece leaves the board.
        return -1;
    }

    @Override
    public String notation(Domain resolver)
    {
        return "x" + ((Game) resolver).topology().cellToDescription(fromCell(resolver));
    }

    @Override
    public ActionDisplayType displayType()
    {
        return ActionDisplayType.REMOVE;
    }

    @Override
    public int idx()
    {
        return IDX;
    }

    /**
     * Action index for removing a single piece.
     */
    public static final int IDX = 2;
}
