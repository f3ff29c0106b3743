/*
 * Moves a Fire piece through fireWalkWithMe with true as its last argument, where MoveFireAll
 * passes false. The action ends through nextAction only when stepsRemaining reaches zero.
 */
package game.hermetica.actions;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

import game.hermetica.Hermetica;

/**
 * State-action when moving a Fire piece without a Shield
 *
 */
public final class MoveFireOnly extends Translate implements HermeticaAction {

	public MoveFireOnly(int from, int to) {
		super(from, to);
	}

	@Override
	public int idx() {
		return 9;
	}

	@Override
	public String notation(Domain resolver) {
		Topology t = ((Game) resolver).topology();
		return "Fire:" + t.cellToDescription(fromCell(resolver)) + "-" + t.cellToDescription(toCell(resolver));
	}

	@Override
	public void applyMe(Hermetica game) {
		// This true flag, together with idx and notation, is the only difference from MoveFireAll.
		game.fireWalkWithMe(getFrom(), getTo(), true);
		if (game.stepsRemaining == 0) {
			// When steps remain, nextAction is skipped and the move leaves further steps open.
			game.nextAction();
		}
	}

}
