/*
 * Option that ends the game at once in favour of the side to move, without touching the board. Its
 * display path runs from the instigating piece's cell to the mover's first keep cell, and it
 * counts as a MOVE that is not a capture.
 */
package game.NaviaDratp2.actions;

import aiai.core.action.hashless.Option;
import aiai.core.domain.Domain;

import game.NaviaDratp2.Constants;
import game.NaviaDratp2.NaviaDratpGame;

public class NaviaLineOverAction extends Option implements NaviaDratpAction {

	private final int instigator;

	public NaviaLineOverAction(final int pidx) {
		// The option code comes from the piece index through PIDX_TO_OPTION, and no payload is
		// passed.
		super(Constants.PIDX_TO_OPTION[pidx], null);
		this.instigator = pidx;
	}

	@Override
	public int fromCell(final Domain resolver) {
		final NaviaDratpGame game = (NaviaDratpGame) resolver;
		return game.pieceDetails[getPieceIndex()].cell;
	}

	@Override
	public int toCell(final Domain resolver) {
		final NaviaDratpGame game = (NaviaDratpGame) resolver;
		// Index 0 is used because only the first keep cell of the mover is shown as the target.
		return Constants.KEEP_CELLS[game.mover][0];
	}

	@Override
	public String notation(final Domain resolver) {
		final NaviaDratpGame game = (NaviaDratpGame) resolver;
		return game.pieceDescriptor(getPieceIndex()) + " Line Over";
	}

	@Override
	public int getPieceIndex() {
		return this.instigator;
	}

	@Override
	public void apply(final NaviaDratpGame game) {
		game.consecutivePasses = 0;
		game.setWinner(game.mover, " won by line over");
	}

	@Override
	public NDActionType actionType() {
		return NDActionType.MOVE;
	}

	@Override
	public boolean isCapture() {
		return false;
	}
}
