/*
 * An action that moves a piece from one cell to another in a given direction. It is shown as a
 * translation, and its notation joins the two cell descriptions with a hyphen.
 */
package game.pushfight;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class Push extends AbstractActionInstance
{
	final int from;
	/**
	 * dirn is kept with the move; none of the methods here return it.
	 */
	final int dirn;
	final int to;
	public final static int IDX = 100;

	public Push(final int from, final int dirn, final int to)
	{
		this.from = from;
		this.dirn = dirn;
		this.to = to;
	}

	@Override
	public int fromCell(final Domain resolver)
	{
		return from;
	}

	@Override
	public int toCell(final Domain resolver)
	{
		return to;
	}

	@Override
	public String notation(final Domain resolver)
	{
		// The resolver must be a Game, or the cast throws.
		final Topology t = ((Game)resolver).topology();
		return t.cellToDescription(fromCell(resolver)) + "-" + t.cellToDescription(toCell(resolver));
	}

	@Override
	public ActionDisplayType displayType()
	{
		return ActionDisplayType.TRANSLATE;
	}

	public int getTo()
	{
		return to;
	}

	public int getFrom()
	{
		return from;
	}

	@Override
	public int idx()
	{
		return IDX;
	}

}
