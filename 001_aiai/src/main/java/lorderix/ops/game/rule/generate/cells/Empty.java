/*
 * Lists the ids of the board's empty cells as boxed integers, reading only the first
 * emptyCellCount entries of the array from emptyCellRef; a full board yields an empty list.
 */
package lorderix.ops.game.rule.generate.cells;

import java.util.ArrayList;
import java.util.List;

import lorderix.game.MglGame;
import lorderix.ops.game.rule.generate.BaseGenerateRule;
import lorderix.world.board.Board;

public class Empty extends BaseGenerateRule
{
    @Override
    public Object act(Object ... args)
    {
    	MglGame game=(MglGame) args[0];
    	Board board=game.board();
    	int numCells=board.emptyCellCount();
    	int[] emptyCells=board.emptyCellRef();
    	List<Integer> empties=new ArrayList<>(numCells);
    	
    	for(int i=0;i<numCells;i++)
    		empties.add(Integer.valueOf(emptyCells[i]));
    	
    	return empties;
    }
}
