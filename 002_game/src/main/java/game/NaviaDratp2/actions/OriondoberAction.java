/*
 * Dratp move in which a piece pays its dratp cost, moves to the target, is set to DRATPED and is
 * recorded through setActiveEffect.
 */
package game.NaviaDratp2.actions;

import aiai.core.domain.Domain;
import aiai.core.world.topology.Topology;

import game.NaviaDratp2.NaviaDratpGame;
import game.NaviaDratp2.PieceDetails;
import game.NaviaDratp2.PieceState;

public class OriondoberAction extends NDTranslate {

	public OriondoberAction(final int pidx, final int to) {
		super(pidx, to);
	}


	@Override
	public String notation(final Domain resolver) {
		final NaviaDratpGame game = (NaviaDratpGame) resolver;
		final Topology t = game.topology();
		return game.pieceDescriptor(getPieceIndex()) + " >> " + t.cellToDescription(toCell(resolver));
	}

	@Override
	public void apply(final NaviaDratpGame game) {
		// A real action ends any run of consecutive passes.
		game.consecutivePasses = 0;
		final PieceDetails inst = game.pieceDetails[pidx];
		final int from = inst.cell;
		// The cost is computed at the starting cell, read before movePiece relocates the piece.
		game.updateGyullasPool(inst.controller, -game.calcInvokeCost(from, inst.piece.dratpCost));
		game.movePiece(from, to);
		// The state and the active effect are keyed by piece index, so they follow the piece to
		// its new cell.
		game.setPieceState(pidx, PieceState.DRATPED);
		game.setActiveEffect(pidx);
	}
}
