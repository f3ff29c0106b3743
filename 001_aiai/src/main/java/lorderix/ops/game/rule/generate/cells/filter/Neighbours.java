/*
 * Generates an add action for the current agent on every empty cell that touches at least one
 * occupied cell in any board direction. act walks the board's empty-cell array and hands the
 * adjacency test to hasNeighbour, while init reads the "cellLister" parameter into mglParams. On a
 * completely empty board no cell qualifies, so the result is an empty list.
 */
package lorderix.ops.game.rule.generate.cells.filter;

import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;

import java.util.ArrayList;
import java.util.List;

import lorderix.action.ActionInstanceImpl;
import lorderix.action.BoardActions;
import lorderix.domain.FactorySettings;
import lorderix.game.MglGame;
import lorderix.ops.OpException;
import lorderix.ops.game.rule.generate.BaseGenerateRule;
import lorderix.world.board.Board;
import lorderix.world.board.MglBoard;

public class Neighbours extends BaseGenerateRule 
{
	protected List<Object> mglParams;

	/**
	 * There is one single param, resolving to a list of cells
	 */
	@Override
	public void init(Object resolver, Object json) 
	{
    super.init(resolver, json);
    
    Object params=JSONUtilities.searchValueForKey(json, "cellLister");
    
		try 
		{
			mglParams = FactorySettings.addParams(resolver, params);
		} 
		catch (OpException | FactoryException e) 
		{
			throw new IllegalArgumentException(e);
		}
		
	}

  @Override
  public Object act(Object ... args) 
  {
  	List<ActionInstanceImpl> acts=new ArrayList<>(100);
  	
  	MglGame  game=(MglGame) args[0];
  	MglBoard board=game.board();

  	int numDirections=board.numDirections();
  	int numCells=board.emptyCellCount();
  	int[] emptyCells=board.emptyCellRef();

  	//
  	// Empty cells with at least one occupied neighbour
  	//
  	
  	for(int i=0;i<numCells;i++)
  		if (hasNeighbour(board,numDirections,emptyCells[i]))
  			acts.add(BoardActions.add(board,addNextActorAction, emptyCells[i], game.currentAgent()));
  			
  	return acts;	
  }
  
  /**
   * Scans directions 0 to numDirections-1 and stops at the first occupied neighbour; a negative
   * nextCell marks an edge and is skipped, so a corner cell is tested only against the neighbours
   * it has.
   */
  private static final boolean hasNeighbour(Board board, int numDirections, int pos)
  {
  	for(int d=0;d<numDirections;d++)
  	{
  		int cell=board.nextCell(pos, d);
  		
  		// No cell in this direction (off the board)
  		if (cell<0)
  			continue;
  		
  		if (!board.isEmpty(cell))
  			return true;	
  	}
  	return false;
  }
}
