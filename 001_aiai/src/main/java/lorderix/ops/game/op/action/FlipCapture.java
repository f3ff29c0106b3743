/*
 * Turns placement actions into flanking captures. For each ADD it scans every direction from the
 * placed cell, and where a run of opposing pieces ends in one of the mover's own, it splices
 * CHANGE_OWNER steps for that run into the action's chain. Only ADD actions that flip at least one
 * piece are kept, and those actions are modified in place.
 */
package lorderix.ops.game.op.action;

import aiai.core.world.topology.Topology;

import java.util.List;

import lorderix.action.ActionInstanceImpl;
import lorderix.action.BoardActionType;
import lorderix.action.BoardActions;
import lorderix.game.MglGame;
import lorderix.world.board.Board;
import lorderix.world.board.MglBoard;
import lorderix.world.piece.Piece;

public class FlipCapture extends ActionOp {

	
	@Override
	protected List<ActionInstanceImpl> processActions(MglGame game, List<ActionInstanceImpl> source,
			List<ActionInstanceImpl> dest) {
		MglBoard board = game.board();
		Topology topology = board.topology();
		int numDirns = topology.numDirections();
		for (ActionInstanceImpl ai : source)
			if (ai.actionType == BoardActionType.ADD) {
				// The mover is the owner of the piece in p3 when one is given; otherwise p2
				// supplies the owner.
				int owner = ai.p3 == null ? ai.p2 : ((Piece) ai.p3).owner();
				boolean hasFlips = false;
				for (int d = 0; d < numDirns; d++) {
					int start = board.nextCell(ai.p1, d);
					int end = canFlip(game, board, start, owner, d);
					if (end >= 0) {
						addFlips(game, board, ai, start, end, owner, d);
						hasFlips = true;
					}
				}
				if (hasFlips)
					dest.add(ai);
			}
		return dest;
	}

	/**
	 * Returns the cell of the mover's flanking piece, or -1. Example: for owner 1, cells owned 2,
	 * 2, 1 in that direction return the third cell. An empty cell (owner <= 0), the board edge
	 * (nextCell below 0), or the mover's own piece at the start each give -1.
	 */
	private final static int canFlip(MglGame game, Board board, int pos, int owner, int dirn) {
		int newPos = pos;
		boolean enemyFound = false;
		while (newPos >= 0) {
			int thisOwner = board.cellOwner(newPos);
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

	private final static void addFlips(MglGame game, MglBoard board, ActionInstanceImpl ai, int start, int end,
			int owner, int dirn) {
		// Flips the cells from start up to, but not including, end. Each new step is inserted
		// right after ai, so the flips appear in reverse scan order, ahead of the original chain.
		for (int pos = start; pos != end; pos = board.nextCell(pos, dirn)) {
			ActionInstanceImpl flipAction = BoardActions.changeOwner(board, false, pos, owner);
			flipAction.next = ai.next;
			ai.next = flipAction;
		}

	}
	
}
