/*
 * Describes turning the arrow on a cell to a new facing. Its notation is the cell's description
 * followed by the topology's direction name, and its image is looked up in ArrowSkin by the
 * resolver's owner and the new facing.
 */
package game.st.arrows;

import aiai.core.action.ActionResolvesGraphically;
import aiai.core.action.standard.Modify;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.world.topology.Topology;

/**
 * Arrows play - an arrow turns to face the given direction.
 */
public class RotateArrow extends Modify implements ActionResolvesGraphically
{
	final int dirn;

	public RotateArrow(final long relhash, final int cell, final int dirn)
	{
		super(relhash, cell);
		this.dirn = dirn;
	}

	@Override
	public String notation(final Domain resolver)
	{
		final Topology t = ((Game)resolver).topology();
		return t.cellToDescription(fromCell(resolver)) + ((Game)resolver).topology().directionName(this.dirn);
	}

	@Override
	public String destinationImageKey(final Drawer drawer, final Domain resolver, final boolean isFlip)
	{
		return ArrowSkin.key(resolver.getOwner(), this.dirn);
	}
}
