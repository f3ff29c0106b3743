/*
 * Plain Earth move using movePieceNotFire with code 3, the code EarthCapture and both push actions
 * also use. The action ends through nextAction once stepsRemaining reaches zero.
 */
package game.hermetica.actions;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

import game.hermetica.Hermetica;

public final class MoveEarth extends Translate implements HermeticaAction {

	public MoveEarth(int from, int to) {
		super(from, to);
	}

	@Override
	public int idx() {
		return 10;
	}

	@Override
	public String notation(Domain resolver) {
		Topology t = ((Game) resolver).topology();
		return "Earth:" + t.cellToDescription(fromCell(resolver)) + "-" + t.cellToDescription(toCell(resolver));
	}

	@Override
	public void applyMe(Hermetica game) {
		game.movePieceNotFire(getFrom(), getTo(), 3);
		// With steps left, nextAction is not called, so the move leaves further steps open.
		if (game.stepsRemaining == 0) {
			game.nextAction();
		}
	}

}
