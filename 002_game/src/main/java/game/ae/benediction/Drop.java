/*
 * An Add action that places a piece on one cell, written as "@" followed by the topology's
 * description of that cell; the resolver must be a Game.
 */
package game.ae.benediction;

import aiai.core.action.hashless.Add;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

/** A drop action. */
public class Drop extends Add
{
	public Drop(final int cell)
	{
		super(cell);
	}

	@Override
	public String notation(final Domain resolver)
	{
		final Topology t = ((Game)resolver).topology();
		return "@"+t.cellToDescription(toCell(resolver));
	}	
}
