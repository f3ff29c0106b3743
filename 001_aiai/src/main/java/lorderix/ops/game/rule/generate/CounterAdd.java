/*
 * Offers moves that take one piece from a counter and place it on the board. init resolves the
 * configured counter locations to cell ids once. Each act call then checks the counter at each
 * location: if the current agent owns it and it holds more than zero, every empty cell gets an
 * action. Each action places a piece, then decrements that counter, then optionally hands play to
 * the next player. All results are collected in one shared list field.
 */
package lorderix.ops.game.rule.generate;

import aiai.core.domain.game.Game;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lorderix.action.ActionInstanceImpl;
import lorderix.action.BoardActions;
import lorderix.game.MglGame;
import lorderix.world.board.MglBoard;
import lorderix.world.piece.counter.BallCounter;
import lorderix.world.piece.counter.Counter;

/**
 * Adds the ability to add some number of counters to a cell.
 *
 * "mgl": {
 *   "ruleOps" : {
 *     "children" : [ {
 *       "name" : "lorderix.ops.game.rule.generate.CounterAdd",
 *       "params" : {
 *         "counterLocation": "location[,location]"
 *       }
 *     } ]
 *   }
 * }
 *
 */
public class CounterAdd extends BaseGenerateRule {

    /**
     * The same list is cleared and refilled by every act call and returned as is, so a list from
     * an earlier call is emptied and overwritten by the next call.
     */
    private final List<ActionInstanceImpl> acts = new ArrayList<>(100);
    protected int[] cellIds;

    /**
     * Initialise from the given definition.
     * @param resolver The topology holder for cell names.
     * @param defn A <code>JSONNode</code>.
     */
    @Override
    public void init(final Object resolver, final Object defn) {
        super.init(resolver, defn);

        final Topology t = ((Game)resolver).topology();
        // counterLocation may be a single value or a list, and each entry is either a cell
        // description string (the default is "a1") or a numeric cell id.
        Object o = JSONUtilities.objectFromPath(defn, "counterLocation", mglDefaults());
        if (o instanceof List) {
            final List<Object> os = (List<Object>)o;
            cellIds = new int[os.size()];
            for (int i = 0; i < os.size(); i++) {
                cellIds[i] = objectToCell(t, os.get(i));
            }
        }
        else {
            cellIds = new int[1];
            cellIds[0] = objectToCell(t, o);
        }
    }

    /**
     * Strings are resolved through the topology; any other value must be a Number, or the cast
     * throws ClassCastException.
     */
    final static int objectToCell(final Topology t, final Object o) {
        if (o instanceof String) {
            return t.descriptionToCell((String)o).cellId;
        }
        return ((Number) o).intValue();
    }


    @Override
    public Map<String,Object> mglDefaults() {
        final Map<String, Object> defaults = super.mglDefaults();
        defaults.put("counterLocation", "a1");

        return defaults;
    }


    @Override
    public Object act(final Object... args) {
        final MglGame game = (MglGame)args[0];
        final MglBoard board = game.board();

        acts.clear();
        final int numCells = board.emptyCellCount();
        // With no empty cells there is nothing to place on, so the cleared shared list is returned
        // empty.
        if (numCells <= 0) return acts;

        for (int i = 0; i < cellIds.length; i++) {
            // numCells limits how many entries of the empty-cell array are read, so only the first
            // numCells entries count as empty cells.
            addActions(board, game.currentAgent(), cellIds[i], numCells, board.emptyCellRef());
        }

        return acts;
    }


    /**
     * Adds the relevant legal move actions from the given location.
     *
     * @param board
     * @param currentPlayer
     * @param cellId
     * @param numCells
     * @param emptyCells
     */
    private void addActions(final MglBoard board, final int currentPlayer,
        final int cellId, final int numCells, final int[] emptyCells) {

        // The piece at each configured location must be a Counter for this cast to succeed.
        final Counter counter = (Counter)board.pieceAt(cellId);
        if (counter.owner() != currentPlayer) return;
        if (counter.get() <= 0) return;

        for (int i = 0; i < numCells; i++) {
            // A BallCounter places a piece owned by its countedOwner, while other counters place
            // the current player's piece. The flag is false because the next-player step is
            // chained after the decrement instead.
            final ActionInstanceImpl ai = BoardActions.add(board, false, emptyCells[i],
                (counter instanceof BallCounter ? ((BallCounter)counter).countedOwner : currentPlayer));
            // With 5 empty cells and a counter holding 3, this yields 5 chains of the form add,
            // decrement, next player, each one lowering the counter to 2 once applied.
            ai.next = counter.decAction();
            if (addNextActorAction) { ai.next.next = ActionInstanceImpl.NEXT_PLAYER_ACTION; }
            acts.add(ai);
        }
    }

}
