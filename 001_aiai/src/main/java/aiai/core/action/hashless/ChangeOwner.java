/*
 * Gives a cell a new owner index without moving anything. The same cell is both source and
 * destination, so keyCells collapses to that one cell, and priority is 1 instead of 10.
 */
package aiai.core.action.hashless;

import aiai.core.action.ActionDisplayType;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.AgentColour;

public class ChangeOwner extends AbstractActionInstance
{
    final int cell;
    final int owner;

    public ChangeOwner(int cell, int owner)
    {
        this.cell = cell;
        this.owner = owner;
    }

    @Override
    public int priority()
    {
        return 1;
    }

    @Override
    public int fromCell(Domain resolver)
    {
        return cell;
    }

    @Override
    public int toCell(Domain resolver)
    {
        return cell;
    }

    /**
     * Prints the cell description, then ->, then whatever AgentColour.forIndex returns for the
     * owner index, turned into text by string concatenation; the resolver must be a Game.
     */
    @Override
    public String notation(Domain resolver)
    {
        Game g = (Game) resolver;

        return g.topology().cellToDescription(toCell(resolver)) + "->" + AgentColour.forIndex(this.owner);
    }

    @Override
    public ActionDisplayType displayType()
    {
        return ActionDisplayType.MODIFY;
    }

    public int cell()
    {
        return cell;
    }

    public int owner()
    {
        return owner;
    }

    @Override
    public int idx()
    {
        return IDX;
    }

    public static final int IDX = 11;
}
