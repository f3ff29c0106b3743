/*
 * Brings a piece that is off the board onto a target cell through the game's summon. fromCell
 * reports which of the mover's keep cells the piece is shown in, and the action never counts as a
 * capture.
 */
package game.NaviaDratp2.actions;

import aiai.core.domain.Domain;
import aiai.core.world.topology.Topology;

import game.NaviaDratp2.Constants;
import game.NaviaDratp2.NaviaDratpGame;

public class SummonAction extends NDTranslate {

	public SummonAction(final int pidx, final int to) {
		super(pidx, to);
	}

	@Override
	public int fromCell(final Domain resolver) {
		final NaviaDratpGame game = (NaviaDratpGame) resolver;
		// Counts the off-board pieces listed before this one in the mover's I_MASEITAI list. If
		// two earlier pieces are off, idx is 2 and the third keep cell is returned.
		int idx = 0;
		for (final int p : Constants.I_MASEITAI[game.mover]) {
			if (p == getPieceIndex())
				break;
			if (game.pieceDetails[p].isOff())
				idx++;
		}
		return Constants.KEEP_CELLS[game.mover][idx];
	}

	@Override
	public String notation(final Domain resolver) {
		final NaviaDratpGame game = (NaviaDratpGame) resolver;
		final Topology t = game.topology();
		return "Summon " + game.pieceDetails[pidx].piece.name() + " to " + t.cellToDescription(to);
	}

	@Override
	public void apply(final NaviaDratpGame game) {
		game.consecutivePasses = 0;
		game.summon(pidx, to);
	}

	@Override
	public NDActionType actionType() {
		return NDActionType.SUMMON;
	}

	@Override
	public boolean isCapture() {
		return false;
	}
}
