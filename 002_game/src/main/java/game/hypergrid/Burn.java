/*
 * Capture action that removes the piece at one stack level in a single cell. The display cell
 * comes from Hypergrid.BOARD_CELLS, and trueFrom and trueTo both give the unmapped cell, since
 * nothing moves.
 */
package game.hypergrid;

import aiai.core.action.hashless.Capture;
import aiai.core.domain.Domain;

/**
 * 	Burn the piece at the given level in the given cell.
 *
 */
public final class Burn extends Capture implements HypergridAction
{
	//-------------------------------------------------------------------------

	final int level;
	
	public static final int IDX = 1;
	
	//-------------------------------------------------------------------------

	public Burn(final int cell, final int level)
	{
		super(cell);
		this.level = level;
	}
	
	//-------------------------------------------------------------------------

	@Override
	public String notation(final Domain resolver)
	{
		return	"Burn " + Hypergrid.CELL_NAMES[fromCell(resolver)] +
				"/"+ level + "(" + ((Hypergrid)resolver).levelName(this.cell(), level) + ")";
	}
	
	//-------------------------------------------------------------------------
    
	@Override
	public final int idx()
	{
		return IDX;
	}

	@Override
	public int fromCell(final Domain resolver)
	{
		return Hypergrid.BOARD_CELLS[super.fromCell(resolver)];
	}

	@Override
	public int toCell(final Domain resolver)
	{
		// -1 means no destination cell, since the piece is removed where it stands.
		return -1;
	}

	@Override
	public int trueFrom()
	{
		return cell();
	}

	@Override
	public int trueTo()
	{
		// Same as trueFrom, because the action starts and ends in one cell.
		return cell();
	}

	@Override
	public int level()
	{
		return level;
	}

	//-------------------------------------------------------------------------

}
