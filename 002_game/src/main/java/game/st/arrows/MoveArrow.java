package game.st.arrows;

import aiai.core.action.ActionResolvesGraphically;
import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.drawable.Drawer;

/**
 * Arrows play - an arrow moves along the direction it's facing onto an opposing arrow, taking a new facing
 */
public class MoveArrow extends Translate implements ActionResolvesGraphically
{
	final int dirn;

	public MoveArrow(final long abhash, final long relhash, final int from, final int to, final int dirn)
	{
		// abhash is not kept; only the relative hash reaches Translate.
		super(relhash, from, to);
		// New facing the arrow takes after landing on the captured cell.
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
		// Drawn in the mover's colour with the chosen facing, matching ArrowSkin's keys.
		return ArrowSkin.key(resolver.getOwner(), this.dirn);
	}
}
