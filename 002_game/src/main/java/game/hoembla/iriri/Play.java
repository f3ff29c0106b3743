/*
 * Action that places a piece from a hand position onto a board cell. Both ends are resolved
 * through the IririGame passed in as the Domain: the hand slot gives the source cell and the
 * stored cell is mapped to the viewport.
 */
package game.hoembla.iriri;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.world.topology.Topology;

/**
 * A 2-cell move from a hand position to a board cell, where we need to know
 * from and to for notation, colouring and animation.
 *
 */
public class Play extends AbstractActionInstance
{
    /**
     * cell is held in the game's internal topology. toCell converts it with internalToViewport,
     * and notation describes it with internalTopology, so the two never use the same numbering.
     */
    final int cell;
    final int handpos, dirn;
	
	public static final int IDX = 1;
	
//-------------------------------------------------------------------------

	public Play(final int cell, final int dirn, final int handpos)
	{
		this.cell = cell;
		this.handpos = handpos;
		this.dirn = dirn;
	}
	
//-------------------------------------------------------------------------

	@Override
	public int fromCell(final Domain resolver)
	{
    	IririGame game1 = (IririGame) resolver;
		// The hand position is turned into a cell by the game at resolve time, not stored as a
		// cell.
		return game1.getHandCell(handpos);
	}

 	@Override
	public int toCell(final Domain resolver)
	{
		IririGame game1 = (IririGame) resolver;
		return game1.internalToViewport(cell);
	}
 	
	@Override
	public String notation(final Domain resolver)
	{
		final Topology t = ((IririGame)resolver).internalTopology;
		// Gives text such as "Hand 2 -> " followed by the internal cell's description.
		return "Hand " + handpos + " -> " + t.cellToDescription(cell);
	}

 	//--------------------------------------------------------------------------
    
	@Override
	public ActionDisplayType displayType()
	{
		return ActionDisplayType.TRANSLATE;
	}

	@Override
	public int idx()
	{
		return IDX;
	}
}
