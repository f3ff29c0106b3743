package lorderix.ops.game.rule.enumerate;

import lorderix.game.MglGame;

public class EmptyCellCount extends BaseEnumerateRule
    {

    /***************************************************************************/
    /***************************************************************************/
    /**
     * Returns the number of empty cells on the board in the current game state.
     * 
     * @param args The particular game state we're interested in.
     * @return The number of empty cells.
     */

    @Override
    public Object act(Object... args)
        {
        // Returns the count from the board's current state; nothing is cached.
        MglGame game = (MglGame) args[0];
        return game.board().emptyCellCount();
        }
    }
