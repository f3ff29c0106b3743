/*
 * Filters moves on stacked boards so a piece cannot leave a cell that holds up an occupied cell
 * above it. For each action it predicts the occupancy after the whole chain, marks every cell that
 * is occupied or supports a marked cell through the "top" directions, and rejects the action if
 * its source is marked. It then unlinks later chained steps whose source is marked.
 */
package lorderix.ops.game.op.action;

import aiai.core.world.topology.Topology;

import java.util.Arrays;
import java.util.List;

import lorderix.action.ActionInstanceImpl;
import lorderix.game.MglGame;
import lorderix.world.board.Board;

public class NotSupporting extends ActionOp {

	
	@Override
	protected List<ActionInstanceImpl> processActions(MglGame game, List<ActionInstanceImpl> source,
			List<ActionInstanceImpl> dest) {
		Board board = game.board();
		Topology topology = board.topology();
		int [] up = topology.findDirections("top").directions;
		for (ActionInstanceImpl ai : source)
			if (filterSubmoves(game, board, up, ai))
				dest.add(ai);
		return dest;
	}

	private final static boolean filterSubmoves(MglGame game, Board board, int []up, ActionInstanceImpl ai) {
		// Copies the cell owners, then applies the whole chain to the copy: sources become empty
		// and destinations take the current agent.
		int [] pIsBlocked = Arrays.copyOf(board.cells(), board.cells().length); 
		for (ActionInstanceImpl cur = ai; cur != null; cur = cur.next) {
			int from = cur.fromCell(game);
			if (from >= 0) pIsBlocked[from] = 0;
			int to = cur.toCell(game);
			if (to >= 0) pIsBlocked[to] = game.currentAgent();
		}
		boolean [] blocks = new boolean[pIsBlocked.length];
		// Scans from the highest id down. A cell's mark reads blocks[newPos] for the cells above
		// it, which are already final only when those cells have larger ids.
		for (int cellId=blocks.length-1; cellId>=0; cellId--) {
			// An empty cell is marked only if some cell above it is marked. So an empty cell under
			// an occupied one is marked, and support spreads downward through the stack.
			if (pIsBlocked[cellId] <= 0) {
				blocks[cellId] = false;
				for (int d:up) {
					int newPos = board.nextCell(cellId, d);
					if (newPos >= 0) {
						if (blocks[newPos]) blocks[cellId] = true;
					}
				}
			} else {
				blocks[cellId] = true;
			}
		}

		int from = ai.fromCell(game);
		if (from >= 0 && blocks[from]) return false;	// block==true means it is occupied or holds up an occupied cell
		
		// trim out any blocked actions (next in the list, not actions=this-level)
		for (ActionInstanceImpl cur = ai; cur.next != null; ) {
			int pos = cur.next.fromCell(game);
			if (pos >= 0 && blocks[pos]) {
				cur.next = cur.next.next;
			} else {
				cur = cur.next;
			}
		}
		return true;
	}
	
}
