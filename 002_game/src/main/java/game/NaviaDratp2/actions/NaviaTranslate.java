/*
 * Plain move of a piece to another cell. It runs the pre-move check, resets the pass run, fires
 * the piece's move hook and sets its controller's naviaHasMoved flag before relocating it.
 */
package game.NaviaDratp2.actions;

import aiai.core.domain.Domain;

import game.NaviaDratp2.NaviaDratpGame;

public class NaviaTranslate extends NDTranslate {

	public NaviaTranslate(final int pidx, final int to) {
		super(pidx, to);
	}

	@Override
	public void apply(final NaviaDratpGame game) {
		game.checkChecksBeforeMove(pidx);
		game.consecutivePasses = 0;
		final int from = game.pieceDetails[pidx].cell;
		game.pieceDetails[pidx].piece.onMove(game, pidx);
		game.naviaHasMoved[game.pieceDetails[pidx].controller] = true;
		game.movePiece(from, to);
	}

	@Override
	public String notation(final Domain resolver) {
		final NaviaDratpGame game = (NaviaDratpGame) resolver;

		return game.pieceDescriptor(getPieceIndex()) + "-" + game.topology().cellToDescription(to);
	}

}
