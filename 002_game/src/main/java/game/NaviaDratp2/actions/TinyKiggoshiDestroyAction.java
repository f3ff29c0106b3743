/*
 * Dratp action in which a piece pays its dratp cost and destroys both itself and a target piece.
 * The inherited to field holds the target's piece index rather than a cell, so toCell and notation
 * translate it through pieceDetails.
 */
package game.NaviaDratp2.actions;

import aiai.core.domain.Domain;

import game.NaviaDratp2.NaviaDratpGame;
import game.NaviaDratp2.PieceDetails;

public class TinyKiggoshiDestroyAction extends NDTranslate {

	public TinyKiggoshiDestroyAction(final int pidx, final int target) {
		super(pidx, target);
	}

	@Override
	public int fromCell(final Domain resolver) {
		final NaviaDratpGame game = (NaviaDratpGame) resolver;
		return game.pieceDetails[getPieceIndex()].cell;
	}

	@Override
	public int toCell(final Domain resolver) {
		final NaviaDratpGame game = (NaviaDratpGame) resolver;
		return game.pieceDetails[to].cell;
	}

	@Override
	public String notation(final Domain resolver) {
		final NaviaDratpGame game = (NaviaDratpGame) resolver;
		return game.pieceDescriptor(getPieceIndex()) + " destroys " + game.pieceDescriptor(to);
	}

	@Override
	public void apply(final NaviaDratpGame game) {
		final PieceDetails pd = game.pieceDetails[getPieceIndex()];
		// The cost is computed at the instigator's cell before either destruction.
		game.updateGyullasPool(pd.controller, -game.calcInvokeCost(pd.cell, pd.piece.dratpCost));

		game.consecutivePasses = 0;
		game.destroy(pd.cell);
		// The target's cell is looked up from its details only after the instigator has been
		// destroyed.
		game.destroy(game.pieceDetails[this.to].cell);
	}

	@Override
	public NDActionType actionType() {
		return NDActionType.DRATP;
	}

	@Override
	public boolean isCapture() {
		return false;
	}
}
