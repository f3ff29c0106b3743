/*
 * Moves a Water piece with code 1 and then decides whether a relocation follows. With no target or
 * an empty target cell the action ends. Otherwise the target is stored in waterTarget and marked
 * in the hash for WaterRelocate to clear.
 */
package game.hermetica.actions;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

import game.hermetica.Hermetica;

/**
 * Triggered when a water piece is moved.
 */
public final class MoveWater extends Translate implements HermeticaAction {
	/**
	 * Cell of a piece the Water may relocate next, or -1 for none. It does not appear in the
	 * notation.
	 */
	final int target;

	public MoveWater(int from, int to, int target) {
		super(from, to);
		this.target = target;
	}

	@Override
	public int idx() {
		return 7;
	}

	@Override
	public String notation(Domain resolver) {
		Topology t = ((Game) resolver).topology();
		return "Water:" + t.cellToDescription(fromCell(resolver)) + "-" + t.cellToDescription(toCell(resolver));
	}

	@Override
	public void applyMe(Hermetica game) {
		game.movePieceNotFire(getFrom(), getTo(), 1);
		// The -1 test is evaluated first, so board is never indexed with -1.
		if (target == -1 || game.board[target] == 0) {
			game.nextAction();
		} else {
			game.waterTarget = target;
			// hash row 23 marks the pending water target
			game.hash ^= game.hashes[23][target];
		}
	}

}
