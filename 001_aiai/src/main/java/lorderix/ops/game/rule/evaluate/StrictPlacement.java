package lorderix.ops.game.rule.evaluate;

import aiai.core.utility.FastMaths;

import lorderix.game.MglGame;
import lorderix.world.board.Board;

/**
 * Just place a piece on every empty square in a random order until we either fill
 * the board or we have a win.
 *
 */

public class StrictPlacement extends BaseEvaluateRule
    {
    
    @Override
    public Object act(Object... args)
        {
        MglGame game = (MglGame) args[0];
        Board board = game.board();
        
        // The copy is used because adding stones changes the board's own empty list.
        int [] cells = board.emptyCellCopy();
        FastMaths.scramble(cells);
        
        int player = game.currentAgent();
        
        for (int cellId : cells)
            {
            board.add(cellId, player, true);
            game.incActions();
            
            player = game.nextAgent(true); // Local move.
                
            // The win is checked after the turn has passed to the next agent.
            if (game.checkWin())
                return GAME_OVER;
            }
        
        // Filling the board without a win returns NOT_OVER, not a result.
        return NOT_OVER;
        }

    }
