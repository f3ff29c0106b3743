package lorderix.ops.game.rule.describe;

import lorderix.game.MglGame;

/**
 * return description of the n'th empty cell
 */
public class DescribeEmptyCell extends BaseDescribeRule {
    /**
     * return the cell at nth place in the empty cells list.
     *
     * @param args game and integer n.
     * @return string description of the cell (i.e. board, row, column)
     */
    @Override
    public Object act(Object... args) {
        // Describes the nth empty cell, counted the same way as in AddFromEmptyCell.
        final int n;
        final int cell;
        final MglGame game;

        n = (Integer) args[1];

        // A negative n is a pass.
        if (n < 0) {
            return "pass";
        }

        game = (MglGame) args[0];

        cell = game.board().nthEmptyCell(n);
        return game.board().topology().cellToDescription(cell);
    }

}//class
