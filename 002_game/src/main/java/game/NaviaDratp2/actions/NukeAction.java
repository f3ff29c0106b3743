/*
 * Dratp action in which a piece pays its dratp cost from its controller's gyullas pool and then
 * destroys itself, the target cell and that cell's neighbours for which IS_LIVE_CELL holds. It is
 * never a capture.
 */
package game.NaviaDratp2.actions;

import aiai.core.domain.Domain;
import aiai.core.world.topology.Topology;

import game.NaviaDratp2.Constants;
import game.NaviaDratp2.NaviaDratpGame;
import game.NaviaDratp2.PieceDetails;

public class NukeAction extends NDTranslate {

	public NukeAction(final int pidx, final int to) {
		super(pidx, to);
	}

	@Override
	public int fromCell(final Domain resolver) {
		final NaviaDratpGame game = (NaviaDratpGame) resolver;
		return game.pieceDetails[getPieceIndex()].cell;
	}

	@Override
	public String notation(final Domain resolver) {
		final NaviaDratpGame game = (NaviaDratpGame) resolver;
		final Topology t = game.topology();
		return game.pieceDescriptor(getPieceIndex()) + " nukes 3x3 grid centred at "
				+ t.cellToDescription(toCell(resolver));
	}

	@Override
	public void apply(final NaviaDratpGame game) {
		game.consecutivePasses = 0;
		final PieceDetails pd = game.pieceDetails[getPieceIndex()];
		// The cost is computed at the instigator's current cell before anything is destroyed, and
		// it is negated so the pool goes down.
		game.updateGyullasPool(pd.controller, -game.calcInvokeCost(pd.cell, pd.piece.dratpCost));

		// the instigator, the target cell and every live neighbour of it are destroyed
		final int from = fromCell(game);
		// The from cell is read before the destruction starts, so the instigator's cell is known
		// while its details still point at it.
		game.destroy(from);
		game.destroy(to);
		for (final int cell : game.topology().neighbours()[to]) {
			if (Constants.IS_LIVE_CELL[cell])
				game.destroy(cell);
		}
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
