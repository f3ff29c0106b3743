package game.ae.benediction;

import aiai.core.action.hashless.Add;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

/** Drop a backrow piece at the start of the game. */
public class DropStart extends Add
{
	public DropStart(final int cell)
	{
		super(cell);
	}

	@Override
	public String notation(final Domain resolver)
	{
		final Topology t = ((Game)resolver).topology();
		// Uses the same "B@" prefix as DropBlock, so the two share one notation.
		return "B@"+t.cellToDescription(toCell(resolver));
	}
}
