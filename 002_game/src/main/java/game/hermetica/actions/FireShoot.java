/*
 * Fire attack without movement. The target's contents are captured and the Fire piece is marked
 * moved at its own cell with code 0. nextAction is called unconditionally, so a shot ends the
 * action regardless of stepsRemaining.
 */
package game.hermetica.actions;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

import game.hermetica.Hermetica;

public final class FireShoot extends Translate implements HermeticaAction {

	public FireShoot(int from, int to) {
		super(from, to);
	}

	@Override
	public int idx() {
		return 13;
	}

	@Override
	public String notation(Domain resolver) {
		Topology t = ((Game) resolver).topology();
		return "Shoot:" + t.cellToDescription(fromCell(resolver)) + "x" + t.cellToDescription(toCell(resolver));
	}

	@Override
	public final void applyMe(Hermetica game) {
		game.capture(getTo());
		// from is passed both as the source of the piece index and as the position, so the Fire
		// stays on its cell.
		game.markMoved(Hermetica.toPieceIndex(game.board[getFrom()]), getFrom(), 0);
		game.nextAction();
	}

}
