/*
 * Moves a piece onto an occupied cell and captures the piece standing there. It runs the pre-move
 * check, resets the pass run, and fires the mover's move and capture hooks and the victim's
 * captured hook. Only then does it remove the victim and move the capturer.
 */
package game.NaviaDratp2.actions;

import aiai.core.domain.Domain;

import game.NaviaDratp2.NaviaDratpGame;

public class NaviaCapture extends NDTranslate {

	public NaviaCapture(final int pidx, final int to) {
		super(pidx, to);
	}

	@Override
	public void apply(final NaviaDratpGame game) {

		game.checkChecksBeforeMove(pidx);
		game.consecutivePasses = 0;

		final int from = game.pieceDetails[pidx].cell;

		// The board stores the occupant's piece index plus one, so subtracting one gives the
		// victim's index. It is read before the hooks run and before capturePieceAt and movePiece
		// change the board.
		final int enemyIndex = game.board[to] - 1;
		game.pieceDetails[pidx].piece.onMove(game, pidx);
		game.naviaHasMoved[game.pieceDetails[pidx].controller] = true;
		game.pieceDetails[pidx].piece.onCapturing(game, pidx, enemyIndex);
		game.pieceDetails[enemyIndex].piece.whenCaptured(game, enemyIndex, pidx);

		game.capturePieceAt(to);
		game.movePiece(from, to);
	}


	@Override
	public String notation(final Domain resolver) {
		final NaviaDratpGame game = (NaviaDratpGame) resolver;
		return game.pieceDescriptor(getPieceIndex()) + "x" + game.topology().cellToDescription(to);
	}

	@Override
	public boolean isCapture() {
		return true;
	}

}
