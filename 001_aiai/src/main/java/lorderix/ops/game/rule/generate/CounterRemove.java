/*
 * Offers moves that take a piece off the board and add one to a counter. init resolves the
 * configured counter locations to cell ids. act builds a new list on each call. For every counter
 * the current agent owns, it offers to remove each matching piece on a live cell. Each removal is
 * chained with an increment of that counter and, optionally, a next-player action. The counter's
 * current value is never checked, so a counter at zero still offers removals.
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
 * Removes counters from the board.
 *
 * "mgl": {
 *   "ruleOps" : {
 *     "children" : [ {
 *       "name" : "lorderix.ops.game.rule.generate.CounterRemove",
 *       "params" : {
 *         "counterLocation": "location[,location]"
 *       }
 *     } ]
 *   }
 * }
 *
 */
public class CounterRemove extends BaseGenerateRule {

    /**
     * These are set once in init and read on every act call; one counter location is inspected per
     * entry.
     */
    protected int[] cellIds;

    /**
     * Read initialisation parameters for this class.
     * @param defn
     */
    @Override
    public void init(final Object resolver, final Object defn) {
        super.init(resolver, defn);

        final Topology t = ((Game)resolver).topology();
        // This accepts the same formats as CounterAdd: a single description or id, or a list of
        // them.
        final Object o = JSONUtilities.objectFromPath(defn, "counterLocation", mglDefaults());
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
     * Strings become cell ids through the topology; anything else is cast to Number and truncated
     * to an int.
     */
    private final static int objectToCell(final Topology t, final Object o) {
        if (o instanceof String) {
            return t.descriptionToCell((String)o).cellId;
        }
        return ((Number) o).intValue();
    }


    @Override
    public Map<String,Object> mglDefaults()	{
        final Map<String, Object> defaults = super.mglDefaults();
        defaults.put("counterLocation", "a1");

        return defaults;
    }


    @Override
    public Object act(final Object... args) {
        final MglGame game = (MglGame)args[0];
        final MglBoard board = game.board();
        final List<ActionInstanceImpl> acts = new ArrayList<>(100);

        // The cell count only guards against an empty topology; the scan itself walks the live
        // cells, not every index.
        final int numCells = board.topology().cellCount();
        if (numCells <= 0) return acts;

        for (int i = 0; i < cellIds.length; i++) {
            removeActions(acts, board, game.currentAgent(), cellIds[i], numCells);
        }

        return acts;
    }


    /**
     * Adds the relevant take actions from the given location.
     *
     * @param acts
     * @param board
     * @param currentPlayer
     * @param cellId
     * @param numCells
     */
    private void removeActions(final List<ActionInstanceImpl> acts,
        final MglBoard board, final int currentPlayer,
        final int cellId, final int numCells) {

        final Topology t = board.topology();
        final Counter counter = (Counter)board.pieceAt(cellId);
        // Counters owned by other agents yield no removals.
        if (counter.owner() != currentPlayer) return;

        // -1 marks a plain counter, meaning any opponent's piece may be taken. A BallCounter
        // restricts removals to pieces of its countedOwner.
        final int ownerToRemove = (counter instanceof BallCounter ? ((BallCounter)counter).countedOwner : -1);
        for (final int i : t.liveCells()) {
            final int owner = board.cellOwner(i);
            // Cells with a negative owner are skipped, so the -1 marker can never match them.
            if (owner < 0) continue;
            // For example, with a plain counter and current player 1, pieces owned by 2 match and
            // pieces owned by 1 do not. With a BallCounter whose countedOwner is 2, only pieces
            // owned by 2 match.
            if (owner == ownerToRemove || (ownerToRemove == -1 && owner != currentPlayer)) {
                // The flag is false here because the next-player step follows the counter
                // increment in the chain.
                final ActionInstanceImpl ai = BoardActions.remove(board, false, i);
                ai.next = counter.incAction();
                if (addNextActorAction) { ai.next.next = ActionInstanceImpl.NEXT_PLAYER_ACTION; }
                acts.add(ai);
            }
        }
    }

}
