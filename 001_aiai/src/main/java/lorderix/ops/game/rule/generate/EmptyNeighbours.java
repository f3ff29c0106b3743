package lorderix.ops.game.rule.generate;

import java.util.ArrayList;
import java.util.List;

import lorderix.action.ActionInstanceImpl;
import lorderix.action.BoardActions;
import lorderix.game.MglGame;
import lorderix.world.board.Board;
import lorderix.world.board.MglBoard;

/**
 * A GenerateAction which allows for placement on any cell which is empty and has a neighbour.
 *
 */
public class EmptyNeighbours extends BaseGenerateRule {

    @Override
    public Object act(final Object... args) {
        final List<ActionInstanceImpl> acts = new ArrayList<>(100);
        final MglGame game = (MglGame)args[0];
        final MglBoard board = game.board();

        final int numDirns = board.numDirections();
        final int numCells = board.emptyCellCount();
        final int[] emptyCells = board.emptyCellRef();

        // Only the first numCells entries of the empty cell array are read.
        for (int i = 0; i < numCells; i++) {
            if (hasNeighbour(board, numDirns, emptyCells[i])) {
                acts.add(BoardActions.add(board, addNextActorAction, emptyCells[i], game.currentAgent()));
            }
        }

        return acts;
    }


    /**
     * Whether the given position has any neighbours.
     *
     * @param board
     * @param numDirns
     * @param pos
     * @return
     */
    private final static boolean hasNeighbour(final Board board, final int numDirns, final int pos) {
        // A direction that runs off the board gives a negative id and is skipped.
        for (int d = 0; d < numDirns; d++) {
            final int cell = board.nextCell(pos, d);
            if (cell < 0) continue;
            if (!board.isEmpty(cell)) return true;
        }
        // An isolated empty cell is not offered, so an empty board yields no actions.
        return false;
    }

}
