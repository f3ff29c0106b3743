/*
 * Describes the move that puts an arrow on a cell. Its notation is the inherited add notation
 * followed by the topology's name for the facing, and its image is looked up in ArrowSkin by the
 * resolver's owner and the stored facing.
 */
package game.st.arrows;

import aiai.core.action.ActionResolvesGraphically;
import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.drawable.Drawer;

/**
 * Arrows play - places an arrow on a cell, facing the given direction.
 */
public class AddArrow extends Add implements ActionResolvesGraphically
{
	final int		dirn;

	public AddArrow(final long relhash, final int cell, final int dirn)
	{
		super(relhash, cell);

		this.dirn = dirn;
	}

	@Override
	public String notation(final Domain resolver)
	{
		return super.notation(resolver) + ((Game)resolver).topology().directionName(this.dirn);
	}

	@Override
	public String destinationImageKey(final Drawer drawer, final Domain resolver, final boolean isFlip)
	{
		return ArrowSkin.key(resolver.getOwner(), this.dirn);
	}
}
