/*
 * Earth push where the piece at to is treated as the mover's Shield. Pieces on the barrier at to
 * are destroyed first, then the value at to is moved to pushTo, the mover's SHIELD_IDX entry is
 * updated, and the Earth piece moves into to. nextAction runs only when no steps remain.
 */
package game.hermetica.actions;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

import game.hermetica.Hermetica;

/**
 * Action, representing an Earth piece protected by a shield performing a push/swap.
 */
public final class EarthPushShield extends Translate implements HermeticaAction {
	/**
	 * Cell the Shield is pushed to. It is the third cell in the "PushS:" notation.
	 */
	final int pushTo;

	public EarthPushShield(int from, int to, int pushTo) {
		super(from, to);
		this.pushTo = pushTo;
	}

	@Override
	public int idx() {
		return 16;
	}

	@Override
	public String notation(Domain resolver) {
		Topology t = ((Game) resolver).topology();
		return "PushS:" + t.cellToDescription(fromCell(resolver)) + "-" + t.cellToDescription(toCell(resolver)) + "-"
				+ t.cellToDescription(pushTo);
	}

	@Override
	public final void applyMe(Hermetica game) {
		int from = getFrom();
		int to = getTo();
		
		// Runs before the copy, so pushTo receives board[to] as destroyPiecesOnBarrier leaves it.
		game.destroyPiecesOnBarrier(to);
		
		// The index comes from the mover's SHIELD_IDX entry, not from toPieceIndex on the cell as
		// in EarthPush.
		int pidx = Hermetica.SHIELD_IDX[game.mover];
		
		game.board[pushTo] = game.board[to];
		game.hash ^= game.hashes[game.board[pushTo]][pushTo];
		game.pieces[pidx] = pushTo;
		
		// Removes the value at to from the hash before zeroing, mirroring the XOR in at pushTo.
		game.hash ^= game.hashes[game.board[to]][to];
		game.board[to] = 0;
		
		game.movePieceNotFire(from, to, 3);
		if (game.stepsRemaining == 0) {
			game.nextAction();
		}
	}

}
