/*
 * Dratp action in which an instigator pays its dratp cost to move another piece, pidx, to a target
 * cell, and is then destroyed. The key cells are the moved piece's cell, the target and the
 * instigator's cell. It is never a capture.
 */
package game.NaviaDratp2.actions;

import aiai.core.domain.Domain;
import aiai.core.world.topology.Topology;

import game.NaviaDratp2.NaviaDratpGame;
import game.NaviaDratp2.PieceDetails;

public class PejojinTeleportOtherAction extends NDTranslate {
	/**
	 * Index of the paying piece; the inherited pidx is the piece being teleported.
	 */
	final int instigator;

	public PejojinTeleportOtherAction(final int instigator, final int pidx, final int to) {
		super(pidx, to);
		this.instigator = instigator;
	}

	@Override
	public int fromCell(final Domain resolver) {
		final NaviaDratpGame game = (NaviaDratpGame) resolver;
		return game.pieceDetails[getPieceIndex()].cell;
	}

	@Override
	public int[] keyCells(final Domain resolver) {
		final NaviaDratpGame game = (NaviaDratpGame) resolver;
		return new int[] { fromCell(resolver), to, game.pieceDetails[instigator].cell };
	}

	@Override
	public String notation(final Domain resolver) {
		final NaviaDratpGame game = (NaviaDratpGame) resolver;
		final Topology t = game.topology();
		return game.pieceDescriptor(instigator) + " teleports " + game.pieceDescriptor(getPieceIndex()) + " >> "
				+ t.cellToDescription(toCell(resolver));
	}

	@Override
	public void apply(final NaviaDratpGame game) {
		game.consecutivePasses = 0;
		final PieceDetails inst = game.pieceDetails[instigator];
		game.updateGyullasPool(inst.controller, -game.calcInvokeCost(inst.cell, inst.piece.dratpCost));
		// The teleported piece's cell is read at apply time rather than being stored in the
		// action.
		game.movePiece(game.pieceDetails[pidx].cell, to);
		// The instigator is destroyed after the move, at whatever cell its details hold at that
		// point.
		game.destroy(inst.cell);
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
