/*
 * Earth move that displaces the occupant of to onto pushTo. The occupant's cell value, piece index
 * and hash entries are moved to pushTo and to is cleared, then the Earth piece moves into to with
 * code 3. nextAction runs only when no steps remain.
 */
package game.hermetica.actions;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

import game.hermetica.Hermetica;

/**
 * Action representing an Earth piece performing a push/swap.
 */
public final class EarthPush extends Translate implements HermeticaAction {
	/**
	 * Cell the displaced occupant is moved to. It is shown as the third cell in the notation.
	 */
	final int pushTo;
	
	public EarthPush(int from, int to, int pushTo) {
		super(from, to);
		this.pushTo = pushTo;
	}

	@Override
	public int idx() {
		return 15;
	}

	@Override
	public String notation(Domain resolver) {
		Topology t = ((Game) resolver).topology();
		return "Push:" + t.cellToDescription(fromCell(resolver)) + "-" + t.cellToDescription(toCell(resolver)) + "-"
				+ t.cellToDescription(pushTo);
	}

	@Override
	public final void applyMe(Hermetica game) {
		int from = getFrom();
		int to = getTo();
		// The index is read before board[to] is overwritten below.
		int pidx = Hermetica.toPieceIndex(game.board[to]);
		
		game.board[pushTo] = game.board[to];
		// Hashes the occupant in at pushTo; its old entry at to is removed two steps later.
		game.hash ^= game.hashes[game.board[pushTo]][pushTo];
		game.pieces[pidx] = pushTo;
		
		// board[to] still holds the occupant's value here, so this XOR removes it from to before
		// the cell is zeroed.
		game.hash ^= game.hashes[game.board[to]][to];
		game.board[to] = 0;
		
		// to is now 0, so the Earth piece moves into an emptied cell.
		game.movePieceNotFire(from, to, 3);
		if (game.stepsRemaining == 0) {
			game.nextAction();
		}
	}

}
