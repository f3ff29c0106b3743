/*
 * Translate action that moves the piece at one stack level from one cell to another. The from and
 * to cells are mapped through Hypergrid.BOARD_CELLS for display. trueFrom and trueTo give the
 * stored cells, which the game and FeatureController use to read stack heights and level names.
 */
package game.hypergrid;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;

/**
 * Blow the piece at the given level from the 'from' cell to the 'to' cell.
 *
 */
public final class Blow extends Translate implements HypergridAction
{
	//-------------------------------------------------------------------------

	final int level;
	
	public static final int IDX = 0;
	
	//-------------------------------------------------------------------------

	public Blow(final int from, final int level, final int to)
	{
		super(from, to);
		this.level = level;
	}
	
	//-------------------------------------------------------------------------

	@Override
	public String notation(final Domain resolver)
	{
		return	"Blow " + Hypergrid.CELL_NAMES[fromCell(resolver)]+"-"+Hypergrid.CELL_NAMES[toCell(resolver)]+
				"/"+ level + "(" + ((Hypergrid)resolver).levelName(this.getFrom(), level) + ")";
	}

	@Override
	public final int idx()
	{
		return IDX;
	}

	@Override
	public int fromCell(final Domain resolver)
	{
		// Maps the stored cell to its display cell. trueFrom returns the value before this
		// mapping.
		return Hypergrid.BOARD_CELLS[super.fromCell(resolver)];
	}

	@Override
	public int toCell(final Domain resolver)
	{
		return Hypergrid.BOARD_CELLS[super.toCell(resolver)];
	}

	@Override
	public int trueFrom()
	{
		return getFrom();
	}

	@Override
	public int trueTo()
	{
		return getTo();
	}

	@Override
	public int level()
	{
		// FeatureController compares this with the level worked out from the click height.
		return level;
	}

	//-------------------------------------------------------------------------

}
