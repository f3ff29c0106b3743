/*
 * Moves a Fire piece through fireWalkWithMe with false as its last argument, where MoveFireOnly
 * passes true. The action ends through nextAction only when stepsRemaining reaches zero.
 */
package game.hermetica.actions;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

import game.hermetica.Hermetica;

/**
 * State-action when moving a Shielded Fire piece
 * 
 */
public final class MoveFireAll extends Translate implements HermeticaAction {

	public MoveFireAll(int from, int to) {
		super(from, to);
	}

	@Override
	public int idx() {
		return 8;
	}

	@Override
	public String notation(Domain resolver) {
		Topology t = ((Game) resolver).topology();
		return "Fire+Shield:" + t.cellToDescription(fromCell(resolver)) + "-" + t.cellToDescription(toCell(resolver));
	}

	@Override
	public void applyMe(Hermetica game) {
		// This false flag, together with idx and notation, is the only difference from
		// MoveFireOnly.
		game.fireWalkWithMe(getFrom(), getTo(), false);
		if (game.stepsRemaining == 0) {
			// When steps remain, nextAction is skipped and the move leaves further steps open.
			game.nextAction();
		}
	}

}
