/*
 * Base of the move actions, holding a piece index and a target cell; fromCell reads the piece's
 * cell from the game at call time, so it gives the square the piece is on now.
 */
package game.NaviaDratp2.actions;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;

import game.NaviaDratp2.NaviaDratpGame;

/** A piece going to a cell; subclasses say how. */
public abstract class NDTranslate extends AbstractActionInstance implements NaviaDratpAction {
	public static final int IDX = 1019;

	final int pidx;
	final int to;

	public NDTranslate(final int pidx, final int to) {
		this.pidx = pidx;
		this.to = to;
	}

	@Override
	public int getPieceIndex() {
		return pidx;
	}

	@Override
	public int fromCell(final Domain resolver) {
		return ((NaviaDratpGame) resolver).pieceDetails[pidx].cell;
	}

	@Override
	public int toCell(final Domain resolver) {
		return to;
	}

	@Override
	public NDActionType actionType() {
		return NDActionType.MOVE;
	}

	@Override
	public boolean isCapture() {
		return false;
	}

	@Override
	public ActionDisplayType displayType() {
		return ActionDisplayType.TRANSLATE;
	}

	@Override
	public int idx() {
		return IDX;
	}
}
