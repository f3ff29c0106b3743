/*
 * Action that moves a piece from a dictionary slot into the player's hand. Only the dictionary
 * position is stored. The hand cell is looked up in the IririGame each time it is asked for.
 */
package game.hoembla.iriri;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;

/**
 * 2 cell move.
 *
 */
public class Replenish extends AbstractActionInstance
{
	final int dictpos;

	public static final int IDX = 1;
	
//-------------------------------------------------------------------------

	public Replenish(final int dictpos)
	{
		this.dictpos = dictpos;
	}
	
//-------------------------------------------------------------------------

	@Override
	public int fromCell(final Domain resolver)
	{
    	final IririGame game1 = (IririGame) resolver;
		return game1.getDictionaryCell(dictpos);
	}

 	@Override
	public int toCell(final Domain resolver)
	{
		final IririGame game1 = (IririGame) resolver;
		// The destination is whichever hand cell is empty first when this is called, so it depends
		// on the current game state.
		return game1.getFirstEmptyHandCell();
	}
 	
	@Override
	public String notation(final Domain resolver)
	{
		final IririGame game1 = (IririGame)resolver;

		// Like toCell, the hand number reflects the state at the time of the call, not at the time
		// the action was made.
		return "Dict " + dictpos + " -> Hand " + game1.firstEmptyHandPos();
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
