/*
 * Moves a piece to a target cell after taking its invokeCost, priced at its current cell, from its
 * controller's gyullas pool. It is classed as an INVOKE action and is never a capture.
 */
package game.NaviaDratp2.actions;

import aiai.core.domain.Domain;
import aiai.core.world.topology.Topology;

import game.NaviaDratp2.NaviaDratpGame;
import game.NaviaDratp2.PieceDetails;

public class SchmidtTeleportAction extends NDTranslate {

	public SchmidtTeleportAction(final int pidx, final int to) {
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
		// Unlike the dratp actions, this charges invokeCost; applyAction resets consecutivePasses.
		final PieceDetails pd = game.pieceDetails[getPieceIndex()];
		// The price is computed from the starting cell, which is read before movePiece relocates
		// the piece.
		game.updateGyullasPool(pd.controller, -game.calcInvokeCost(pd.cell, pd.piece.invokeCost));
		final int from = pd.cell;
		game.movePiece(from, to);
	}

	@Override
	public NDActionType actionType() {
		return NDActionType.INVOKE;
	}

	@Override
	public boolean isCapture() {
		return false;
	}
}
