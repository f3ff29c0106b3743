/*
 * Moves an Adept with code 2. When steps run out while the Shield is deployed, the shield flag is
 * cleared, its phashes[0] hash toggle is undone, and nextAction is called.
 */
package game.hermetica.actions;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

import game.hermetica.Hermetica;

/**
 * Triggered when a Shield-Adept moves
 *
 *
 */
public final class MoveAdept extends Translate implements HermeticaAction {

	public MoveAdept(int from, int to) {
		super(from, to);
	}

	@Override
	public int idx() {
		return 6;
	}

	@Override
	public String notation(Domain resolver) {
		Topology t = ((Game) resolver).topology();
		return "Adept:" + t.cellToDescription(fromCell(resolver)) + "-" + t.cellToDescription(toCell(resolver));
	}

	@Override
	public void applyMe(Hermetica game) {
		game.movePieceNotFire(getFrom(), getTo(), 2);
		// The flag and its hash toggle change together, undoing what AddShield and MoveShield set.
		if (game.stepsRemaining == 0 && game.isShieldDeployed) {
			game.hash ^= game.phashes[0];
			game.isShieldDeployed = false;
			game.nextAction();
		}
	}

}
