/*
 * Describes a catapult throwing one piece from from to to, where applyAction either places the
 * piece on an empty cell or removes one level from an enemy stack.
 */
package game.leduc.murusgallicus;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;

class Throw extends AbstractActionInstance
{
	final int from;
	final int to;

	public Throw( int from, int to )
	{
		this.from = from;
		this.to = to;
	}

	@Override
	public int fromCell( Domain resolver )
	{
		return this.from;
	}

	@Override
	public int toCell( Domain resolver )
	{
		return this.to;
	}

	@Override
	public String notation( Domain resolver )
	{
		MurusGallicus game = (MurusGallicus) resolver;
		return game.topology().cellToDescription( this.from ) + "->" + game.topology().cellToDescription( this.to );
	}

	@Override
	public ActionDisplayType displayType()
	{
		return ActionDisplayType.TRANSLATE;
	}
}
