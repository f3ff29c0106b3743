package lorderix.ops.game.rule.apply;

import lorderix.game.MglGame;

/**
 * adds a piece to the nTH empty cell.
 */
public class AddFromEmptyCell extends BaseApplyRule {
    /**
     * places a piece on the board.
     * @param args game and the nth move to apply.
     * @return always null.
     */
    @Override
    public Object act(Object... args) {
        // Adds a piece for the current agent to the nth empty cell, then hands the turn on.
        final int n;
        final MglGame game;

        game = (MglGame) args[0];
        n = (Integer) args[1];

        // The index n counts empty cells only, in the board's own order.
        game.board().addFromEmpty(n, game.currentAgent());
        game.nextAgent(true);
        return null;
    }//act
}//class
