/*
 * A test that takes the game and an action and returns true when the cell the action targets is
 * owned by a player number above zero.
 */
package lorderix.ops.game.rule.test;

import lorderix.action.ActionInstanceImpl;
import lorderix.action.BoardActionType;
import lorderix.game.MglGame;
import lorderix.world.board.Board;

public class TestDummy extends BaseTest {

	@Override
	public Object act(Object... args) {
		MglGame game = (MglGame) args[0];
		ActionInstanceImpl ai = (ActionInstanceImpl) args[1];
		return identifyCaptureCell(game.board(), ai) != -1;
	}

	/**
	 * ADD and REMOVE target p1 and TRANSLATE targets p2; every other board action, and any action
	 * that is not a BoardActionType, gives -1.
	 */
	protected static final int identifyCaptureCell(Board board, ActionInstanceImpl ai) {
		int captureCell = -1;
		if (ai.actionType instanceof BoardActionType) {
			switch ((BoardActionType) ai.actionType) {
			case ADD:
				captureCell = ai.p1;
				break;
			case REMOVE:
				captureCell = ai.p1;
				break;
			case SWAP:
				captureCell = -1;
				break;
			case SWAP_SIDES:
				captureCell = -1;
				break;
			case CHANGE_OWNER:
				captureCell = -1;
				break;
			case SET:
				captureCell = -1;
				break;
			case TRANSLATE:
				captureCell = ai.p2;
				break;
			default:
				break;
			}
		}
		// The target counts only if its owner is above zero; for example, a TRANSLATE with p2 = 9
		// returns 9 only when cellOwner(9) > 0.
		if (captureCell != -1 && board.cellOwner(captureCell) > 0)
			return captureCell;
		return -1;
	}
	
}
