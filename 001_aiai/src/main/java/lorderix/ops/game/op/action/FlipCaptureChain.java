/*
 * Works like a single flanking capture, but the flips cascade. For each ADD it runs a
 * breadth-first search from the placed cell, and every newly flipped cell becomes an origin for
 * further flanking scans in all directions. Pending flips are recorded in the flipped array so
 * that scans treat them as the mover's pieces, even though the board has not changed. ADD actions
 * that gain flips get CHANGE_OWNER steps spliced in and are kept; other actions are dropped.
 */
package lorderix.ops.game.op.action;

import aiai.core.world.topology.Topology;

import java.util.ArrayList;
import java.util.List;

import lorderix.action.ActionInstanceImpl;
import lorderix.action.BoardActionType;
import lorderix.action.BoardActions;
import lorderix.game.MglGame;
import lorderix.world.board.Board;
import lorderix.world.board.MglBoard;
import lorderix.world.piece.Piece;

public class FlipCaptureChain extends ActionOp {

	/**
	 * Marks, per cell, the pieces already scheduled to flip for the ADD being processed. The array
	 * is reallocated on each call and cleared for each ADD.
	 */
	private boolean [] flipped;
	
	@Override
	protected List<ActionInstanceImpl> processActions(MglGame game, List<ActionInstanceImpl> source,
			List<ActionInstanceImpl> dest) {
		MglBoard board = game.board();
		Topology topology = board.topology();
		int numCells = topology.cellCount();
		List<Integer> queue = new ArrayList<Integer>();
		flipped = new boolean[numCells];
		int numDirns = topology.numDirections();
		for (ActionInstanceImpl ai : source) {
			boolean hasFlips = false;
			if (ai.actionType == BoardActionType.ADD) {
				int owner = ai.p3 == null ? ai.p2 : ((Piece) ai.p3).owner();
				// Clearing is needed because the array is reused across actions in the same call;
				// stale marks would make cells count as the mover's.
				for (int c = 0; c < numCells; c++) flipped[c] = false;
				queue.add(ai.p1);
				while (queue.size() > 0) {
					// The queue is FIFO: origins are taken from the head, and addFlips appends new
					// flips at the tail.
					int origin = queue.get(0);
					queue.remove(0);
					for (int d = 0; d < numDirns; d++) {
						int start = board.nextCell(origin, d);
						int end = canFlip(game, board, start, owner, d);
						if (end >= 0) {
							addFlips(game, board, ai, start, end, owner, d, queue);
							hasFlips = true;
						}
					}
				}
				if (hasFlips)
					dest.add(ai);
			}
		}
		return dest;
	}

	private final int canFlip(MglGame game, Board board, int pos, int owner, int dirn) {
		int newPos = pos;
		boolean enemyFound = false;
		while (newPos >= 0) {
			int thisOwner = board.cellOwner(newPos);
			// A flipped cell has not changed on the board yet, so it is treated
			// as already owned by the mover.
			if (flipped[newPos]) {
				// Overriding the owner makes a pending flip end a run like one of the mover's own
				// pieces, so a flipped cell can never lie strictly between start and end.
				thisOwner = owner;
			}
			if (thisOwner <= 0)
				return -1;
			if (thisOwner != owner)
				enemyFound = true;
			if (thisOwner == owner)
				if (enemyFound)
					return newPos;
				else
					return -1;
			newPos = board.nextCell(newPos, dirn);
		}
		return -1;
	}

	private final void addFlips(MglGame game, MglBoard board, ActionInstanceImpl ai, int start, int end,
			int owner, int dirn, List<Integer> queue) {
		for (int pos = start; pos != end; pos = board.nextCell(pos, dirn)) {
			int i = 0;
			while (i < queue.size() && pos != queue.get(i)) i++;
			if (i >= queue.size()) {
				ActionInstanceImpl flipAction = BoardActions.changeOwner(board, false, pos, owner);
				flipAction.next = ai.next;
				ai.next = flipAction;
				flipped[pos] = true;
				queue.add(pos);
			}
		}

	}
	
}
