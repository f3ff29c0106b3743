/*
 * Drops any action with a chained step that identifyCaptureCell reports as hitting an owned cell:
 * an ADD or REMOVE on p1, or a TRANSLATE into p2, where that cell has a positive owner on the
 * current board.
 */
package lorderix.ops.game.op.action;

import java.util.List;

import lorderix.action.ActionInstanceImpl;
import lorderix.game.MglGame;
import lorderix.world.board.Board;

public class RemoveSurroundCaptures extends ActionOp {

	
	@Override
	protected List<ActionInstanceImpl> processActions(MglGame game, List<ActionInstanceImpl> source,
			List<ActionInstanceImpl> dest) {
		Board board = game.board();
		for (ActionInstanceImpl ai : source) {
			ActionInstanceImpl cur = ai;
			boolean illegal = false;
			// Stops at the first capturing step. Every step is judged against the board before any
			// of the chain applies.
			while (cur != null && !illegal) {
				int captureCell = identifyCaptureCell(board, cur);
				illegal = captureCell != -1;
				cur = cur.next;
			}
			if (!illegal)
				dest.add(ai);
		}
		return dest;
	}
}
