/*
 * Filters candidate actions so translations survive only when they climb. Non-translate actions
 * pass unchanged, while a TRANSLATE is kept only if its destination cell's third grid coordinate
 * exceeds its source cell's.
 */
package lorderix.ops.game.op.action;

import aiai.core.world.topology.Topology;

import java.util.List;

import lorderix.action.ActionInstanceImpl;
import lorderix.action.BoardActionType;
import lorderix.game.MglGame;
import lorderix.world.board.Board;

public class AscendingOnly extends ActionOp {
	@Override
	protected List<ActionInstanceImpl> processActions(MglGame game, List<ActionInstanceImpl> source,
			List<ActionInstanceImpl> dest) {
		Board board = game.board();
		Topology topology = board.topology();
		for (ActionInstanceImpl ai : source)
			if (ai.actionType != BoardActionType.TRANSLATE) {
				dest.add(ai);
			} else {
				// The comparison is strict, so a move level with its source is dropped. Only the
				// head action is tested, not the steps chained after it.
				if (topology.getCell(ai.p1).gridPos[2] < topology.getCell(ai.p2).gridPos[2]) {
					dest.add(ai);
				}
			}
		return dest;
	}
}
