/*
 * Moves the current mover's ball from one cell to another. Then, cell by cell, it drops each ball
 * resting on the emptied cell into it, whichever player owns that ball.
 */
package game.Shibumi;

import static aiai.core.utility.BitTwiddling.lowBitPos;
import static game.Shibumi.Constants.*;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;

public class ShibumiTranslate extends Translate implements ShibumiAction {

	public ShibumiTranslate(int from, int to) {
		super(from, to);
	}

	@Override
	public String notation(Domain resolver) {
		return CELL_NAMES[getFrom()]+'-'+CELL_NAMES[getTo()];
	}

	@Override
	public void apply(ShibumiGames game) {
		// Occupancy is taken once, before the move, and is not updated while balls drop.
		int all = game.board[1];
		for (int i=2; i < game.board.length; i++) {
			all |= game.board[i];
		}
		// Move piece
		game.board[game.mover] |= _F[getTo()];
		game.board[game.mover] &= ~_F[getFrom()];
		// Let balls resting on the vacated cell drop down into it, one after another
		int next, last = getFrom();
		while ((next = (PINS[last] & all)) != 0) {
			// When several occupied cells rest on the emptied one, the lowest set bit is chosen.
			// That ball drops, and its old cell becomes the next emptied cell.
			next = lowBitPos(next);
			for (int p = 1; p < game.board.length; p++) {
				if ((_F[next] & game.board[p]) != 0) {
					game.board[p] |= _F[last];
					game.board[p] &= ~_F[next];
				}
			}
			last = next;
		}
	}

}
