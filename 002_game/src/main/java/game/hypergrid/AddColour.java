/*
 * Add action that places a piece of a chosen colour. The source is reported as that colour's
 * off-board cell, and the target maps the stored cell through Hypergrid.BOARD_CELLS. As a
 * HypergridAction it reports the unmapped cell and returns -1 for both trueTo and level, so a
 * level lookup never picks it.
 */
package game.hypergrid;

import aiai.core.action.hashless.Add;
import aiai.core.domain.Domain;

/**
 * 	Implements the Add action with a chosen colour.
 * 	Special addition where we identify the fromCell as
 * 	Hypergrid.offColourCell(colour), and toCell as Hypergrid.BOARD_CELLS[super.toCell()]
 *
 */
public final class AddColour extends Add implements HypergridAction
{
	//-------------------------------------------------------------------------

	final int colour;
	
	public static final int IDX = 6;
	
	//-------------------------------------------------------------------------

	public AddColour(final int cell, final int colour)
	{
		super(cell);
		this.colour = colour;
	}
	
	//-------------------------------------------------------------------------

	@Override
	public String notation(final Domain resolver)
	{
		// Indexes CELL_NAMES with the mapped cell, as Blow and Burn do.
		return Hypergrid.COLOUR_NAMES[colour]+"-"+Hypergrid.CELL_NAMES[toCell(resolver)];
	}
	
	//-------------------------------------------------------------------------
    
    @Override
    public int fromCell(final Domain resolver)
    {
    	return Hypergrid.offColourCell(colour);
    }
    
    //-------------------------------------------------------------------------

	@Override
	public final int idx() { return IDX; }

	//-------------------------------------------------------------------------

	@Override
	public int toCell(final Domain resolver)
	{
		// super.toCell gives the unmapped cell. For example, cell 0 becomes BOARD_CELLS[0].
		return Hypergrid.BOARD_CELLS[super.toCell(resolver)];
	}

	//-------------------------------------------------------------------------

	@Override
	public int trueFrom()
	{
		// Returns the stored cell before any BOARD_CELLS mapping.
		return cell();
	}

	//-------------------------------------------------------------------------

	@Override
	public int trueTo()
	{
		return -1;
	}

	//-------------------------------------------------------------------------

	@Override
	public int level()
	{
		// -1 marks the action as having no stack level. FeatureController only matches actions
		// whose level is 0 or more.
		return -1;
	}

	//-------------------------------------------------------------------------

}
