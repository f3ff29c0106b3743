package lorderix.ops.game.rule.generate;

import java.util.ArrayList;
import java.util.List;

import lorderix.action.ActionInstanceImpl;
import lorderix.action.BoardActions;
import lorderix.game.MglGame;
import lorderix.world.board.MglBoard;

/**
 * Any empty cell can have an action.
 *
 */
public class EmptyCells extends BaseGenerateRule {


    public EmptyCells() {
        super();
    }


    /**
     * Generate the list of actions for any empty cells on this
     * board.
     *
     * @param args The {@link MglGame}.
     * @return The {@code List<ActionInstance>} object.
     */
    @Override
    public Object act(final Object... args) {
        final MglGame game = (MglGame)args[0];
        final MglBoard board = game.board();

        final int numCells = board.emptyCellCount();
        final int[] emptyCells = board.emptyCellRef();
        // The capacity is the exact count, since one action is added per empty cell.
        final List<ActionInstanceImpl> acts = new ArrayList<>(numCells);

        acts.clear();

        // Only the first numCells entries of emptyCellRef are valid; the array may be longer.
        for (int i = 0; i < numCells; i++) {
            final ActionInstanceImpl ai = BoardActions.add(board, addNextActorAction, emptyCells[i], game.currentAgent());
            acts.add(ai);
        }

        return acts;
    }


}
