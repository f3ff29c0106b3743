/*
 * An Add action that places a block on one cell, written as "B@" followed by the topology's cell
 * description; the resolver must be a Game.
 */
package game.ae.benediction;

import aiai.core.action.hashless.Add;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

/** A drop block action. */
public class DropBlock extends Add
{
	public DropBlock(final int cell)
	{
		super(cell);
	}

	@Override
	public String notation(final Domain resolver)
	{
		final Topology t = ((Game)resolver).topology();
		return "B@"+t.cellToDescription(toCell(resolver));
	}
}
