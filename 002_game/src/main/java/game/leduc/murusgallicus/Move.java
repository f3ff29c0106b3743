/*
 * Describes a tower split: it stores the tower's cell and a direction index, and looks up the
 * landing cell from the game's radials when asked.
 */
package game.leduc.murusgallicus;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;

class Move extends AbstractActionInstance
{
	final int cell;
	final int dirn;

	public Move( int cell, int dirn )
	{
		this.cell = cell;
		this.dirn = dirn;
	}

	@Override
	public int fromCell( Domain resolver )
	{
		return this.cell;
	}

	@Override
	public int toCell( Domain resolver )
	{
		// The destination is the second cell along the ray, the farther landing cell; applyAction
		// puts the other piece on ray[0], and generateActions only creates a Move when the ray has
		// at least two cells.
		final MurusGallicus game = (MurusGallicus) resolver;
		final int[] ray = game.topology().radials()[this.cell][this.dirn];
		return ray[1];
	}

	@Override
	public String notation( Domain resolver )
	{
		final MurusGallicus game = (MurusGallicus) resolver;
		return game.topology().cellToDescription( this.cell ) + "-" + game.topology().cellToDescription( toCell( resolver ) );
	}

	@Override
	public ActionDisplayType displayType()
	{
		return ActionDisplayType.TRANSLATE;
	}
}
