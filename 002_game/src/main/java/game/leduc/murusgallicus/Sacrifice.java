/*
 * Describes a tower at towerCell taking count pieces off both itself and the adjacent victimCell;
 * applyAction reduces both cells by count. Its notation joins the two cells with x for one piece
 * and xx for two.
 */
package game.leduc.murusgallicus;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;

class Sacrifice extends AbstractActionInstance
{
	final int towerCell;
	final int victimCell;
	final int count;

	public Sacrifice( int towerCell, int victimCell, int count )
	{
		this.towerCell = towerCell;
		this.victimCell = victimCell;
		this.count = count;
	}

	@Override
	public int fromCell( Domain resolver )
	{
		return this.towerCell;
	}

	@Override
	public int toCell( Domain resolver )
	{
		return this.victimCell;
	}

	@Override
	public String notation( Domain resolver )
	{
		MurusGallicus game = (MurusGallicus) resolver;

		return this.count == 1 ? game.topology().cellToDescription( fromCell( resolver ) ) + "x"
				+ game.topology().cellToDescription( toCell( resolver ) ) :
				game.topology().cellToDescription( fromCell( resolver ) ) + "xx"
						+ game.topology().cellToDescription( toCell( resolver ) );
	}

	@Override
	public ActionDisplayType displayType()
	{
		return ActionDisplayType.TRANSLATE;
	}
}
