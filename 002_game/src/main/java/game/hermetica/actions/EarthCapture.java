/*
 * Moves an Earth piece onto an occupied cell. The occupant is captured first, then the Earth piece
 * moves with code 3. nextAction is called only once stepsRemaining is zero; otherwise further
 * steps stay open.
 */
package game.hermetica.actions;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

import game.hermetica.Hermetica;

/**
 * Translate action representing an Earth piece moving onto a cell and capturing what is there.
 */
public final class EarthCapture extends Translate implements HermeticaAction {

	public EarthCapture(int from, int to) {
		super(from, to);
	}

	@Override
	public int idx() {
		return 14;
	}

	@Override
	public String notation(Domain resolver) {
		Topology t = ((Game) resolver).topology();
		return "Push:" + t.cellToDescription(fromCell(resolver)) + "x" + t.cellToDescription(toCell(resolver));
	}

	@Override
	public final void applyMe(Hermetica game) {
		// Capture comes before the move, so the destination is cleared before movePieceNotFire
		// places the Earth piece there.
		game.capture(getTo());
		game.movePieceNotFire(getFrom(), getTo(), 3);
		if (game.stepsRemaining == 0) {
			game.nextAction();
		}
	}

}
