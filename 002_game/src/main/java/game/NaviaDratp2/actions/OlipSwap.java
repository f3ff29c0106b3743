/*
 * Invoke action in which an instigator pays its dratp cost, is set to DRATPED and exchanges the
 * cells of two other indexed pieces. The from and to cells are those two pieces' cells, and the
 * key cells add the instigator's cell. It displays as EXCHANGE with fixed index 1016 and priority
 * 10. It is never a capture, pass or side swap, and it reports a relative hash of -1.
 */
package game.NaviaDratp2.actions;

import aiai.core.action.ActionDisplayStyle;
import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

import game.NaviaDratp2.NaviaDratpGame;
import game.NaviaDratp2.PieceDetails;
import game.NaviaDratp2.PieceState;

public class OlipSwap implements ActionInstance, NaviaDratpAction {

	/**
	 * The piece that pays for the swap; pidx1 and pidx2 are the pieces whose cells are exchanged.
	 */
	final int instigator;
	private final int pidx1;
	private final int pidx2;

	public OlipSwap(final int instigator, final int pidx1, final int pidx2) {
		this.pidx1 = pidx1;
		this.pidx2 = pidx2;
		this.instigator = instigator;
	}


	@Override
	public int fromCell(final Domain resolver) {
		final NaviaDratpGame game = (NaviaDratpGame) resolver;
		return game.pieceDetails[pidx1].cell;
	}

	@Override
	public int toCell(final Domain resolver) {
		final NaviaDratpGame game = (NaviaDratpGame) resolver;
		return game.pieceDetails[pidx2].cell;
	}

	@Override
	public int[] keyCells(final Domain resolver) {
		final NaviaDratpGame game = (NaviaDratpGame) resolver;
		return new int[] { fromCell(resolver), toCell(resolver), game.pieceDetails[instigator].cell };
	}

	@Override
	public String notation(final Domain resolver) {
		final NaviaDratpGame game = (NaviaDratpGame) resolver;
		return game.pieceDescriptor(instigator) + " swaps " + game.pieceDescriptor(pidx1) + " with "
				+ game.pieceDescriptor(pidx2);
	}

	@Override
	public int getPieceIndex() {
		// This action has no single piece index, so every call throws, and code handling this
		// action must not rely on getPieceIndex.
		throw new UnsupportedOperationException("Doesn't make sense in this concept - there are 2 (arguably 3) active pieces");
	}

	@Override
	public void apply(final NaviaDratpGame game) {
		game.consecutivePasses = 0;
		final PieceDetails inst = game.pieceDetails[instigator];
		// The cost is computed at the instigator's cell before the swap changes the board.
		game.updateGyullasPool(inst.controller, -game.calcInvokeCost(inst.cell, inst.piece.dratpCost));
		game.setPieceState(instigator, PieceState.DRATPED);
		// Both cells are read from the two pieces' details when the arguments are evaluated, so
		// the pair passed is the one from before the swap.
		game.swapPiecesAt(fromCell(game), toCell(game));
	}

	@Override
	public NDActionType actionType() {
		return NDActionType.INVOKE;
	}

	public final static int IDX = 1016;

	@Override
	public ActionDisplayType displayType() {
		return ActionDisplayType.EXCHANGE;
	}

	@Override
	public boolean isCapture() {
		return false;
	}

	@Override
	public int priority() {
		return 10;
	}

	@Override
	public boolean isPass() {
		return false;
	}

	@Override
	public boolean isSwapSides() {
		return false;
	}

	@Override
	public <T extends Domain> boolean isKeyCell(final T resolver, final int cell) {
		for (final int key : keyCells(resolver)) {
			if (key == cell)
				return true;
		}
		return false;
	}

	@Override
	public <T extends Domain> boolean isKeyCode(final T resolver, final int code) {
		return false;
	}

	@Override
	public <T extends Domain> long relativeHash(final T resolver) {
		return -1;
	}

	@Override
	public ActionDisplayStyle displayStyle() {
		return ActionDisplayStyle.DEFAULT;
	}

	@Override
	public int idx() {
		return IDX;
	}

}
