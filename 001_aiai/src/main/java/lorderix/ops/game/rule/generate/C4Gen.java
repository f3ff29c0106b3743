package lorderix.ops.game.rule.generate;

import aiai.core.world.topology.Region;

import java.util.ArrayList;
import java.util.List;

import lorderix.action.ActionInstanceImpl;
import lorderix.action.BoardActions;
import lorderix.game.MglGame;
import lorderix.world.board.MglBoard;

/**
 * Move-generation rule for Connect 4. Determines which columns still have free space,
 * then drops a piece at the bottom of one of those columns.
 *
 */
public class C4Gen extends BaseGenerateRule {

    @Override
    public Object act(final Object... args) {
        // Sized for seven columns; more columns only grow the list.
        final List<ActionInstanceImpl> acts = new ArrayList<>(7);
        final MglGame game = (MglGame)args[0];
        final MglBoard board = game.board();
        final int[] drops = ((Region) board.topology().namedRegions().get("bottom")).cellIds;
        // Only the first "top" direction is used to climb a column.
        final int direction = board.topology().findDirections("top").directions[0];

        for (int i = 0; i < drops.length; i++) {
            int cellId = drops[i];
            // Climbs from the bottom cell until an empty cell is found or nextCell returns a
            // negative id, meaning the column is full.
            while (cellId >= 0 && !board.isEmpty(cellId)) { cellId = board.nextCell(cellId, direction); }
            // A full column yields no action, so the list may be empty when every column is
            // filled.
            if (cellId >= 0) { acts.add(BoardActions.add(board, addNextActorAction, cellId, game.currentAgent())); }
        }
        return acts;
    }

}
