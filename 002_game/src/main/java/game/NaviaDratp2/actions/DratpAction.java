/*
 * generateActions offers this only for a piece with a plain dratp that isn't dratped and can pay;
 * the piece stays put, so from and to are the same cell.
 */
package game.NaviaDratp2.actions;

import aiai.core.action.hashless.Option;
import aiai.core.domain.Domain;

import game.NaviaDratp2.Constants;
import game.NaviaDratp2.NaviaDratpGame;
import game.NaviaDratp2.PieceDetails;
import game.NaviaDratp2.PieceState;

/** Pays a Maseitai's dratp cost and turns it over to its dratped move pattern. */
public class DratpAction extends Option implements NaviaDratpAction {
	public static final int IDX = 1020;
	private final int pidx;

	public DratpAction(final int pidx) {
		super(Constants.PIDX_TO_OPTION[pidx] + Constants.MASEITAI_PER_ARMY + 1, null);
		this.pidx = pidx;
	}

	@Override
	public int fromCell(final Domain resolver) {
		return ((NaviaDratpGame) resolver).pieceDetails[pidx].cell;
	}

	@Override
	public int toCell(final Domain resolver) {
		return fromCell(resolver);
	}

	@Override
	public String notation(final Domain resolver) {
		return ((NaviaDratpGame) resolver).pieceDescriptor(pidx) + " dratp";
	}

	@Override
	public int getPieceIndex() {
		return pidx;
	}

	@Override
	public void apply(final NaviaDratpGame game) {
		// Duplicates the reset applyAction already makes for every NaviaDratpAction.
		game.consecutivePasses = 0;
		final PieceDetails pd = game.pieceDetails[pidx];
		// The cost is taken from the current cell, one lower in the enemy half, and is paid before
		// the state flips; updateGyullasPool keeps the pool at 0 or above.
		game.updateGyullasPool(pd.controller, -game.calcInvokeCost(pd.cell, pd.piece.dratpCost));
		game.setPieceState(pidx, PieceState.DRATPED);
	}

	@Override
	public NDActionType actionType() {
		return NDActionType.DRATP;
	}

	@Override
	public boolean isCapture() {
		return false;
	}

	@Override
	public int idx() {
		return IDX;
	}
}
