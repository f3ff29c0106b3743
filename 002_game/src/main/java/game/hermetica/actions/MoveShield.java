/*
 * Moves the mover's Shield from one cell to another. The Adept is marked moved, barrier pieces at
 * from are destroyed, the old cell is unhashed and cleared, the target is captured, and a fresh
 * shield value is written at to. With steps left the shield flag is set and hashed in; otherwise
 * nextAction ends the action.
 */
package game.hermetica.actions;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

import game.hermetica.Hermetica;

/**
 * Triggered when the Shield-Adept moves using a Shield
 *
 *
 */
public final class MoveShield extends Translate implements HermeticaAction {

	public MoveShield(int from, int to) {
		super(from, to);
	}

	@Override
	public int idx() {
		return 11;
	}

	@Override
	public String notation(Domain resolver) {
		Topology t = ((Game) resolver).topology();
		return "Shield:" + t.cellToDescription(fromCell(resolver)) + "-" + t.cellToDescription(toCell(resolver));
	}

	@Override
	public void applyMe(Hermetica game) {
		int from = getFrom();
		int to = getTo();
		int adeptIdx = Hermetica.ADEPT_IDX[game.mover];
		
		game.markMoved(adeptIdx, game.pieces[adeptIdx], 2);
		// This runs before board[from] is unhashed, so the value removed is whatever
		// destroyPiecesOnBarrier leaves.
		game.destroyPiecesOnBarrier(from);
		game.hash ^= game.hashes[game.board[from]][from];
		game.board[from] = 0;
		// Capture at to happens after from is cleared and before the new shield value is written.
		game.capture(to);
		
		// The same type-0, mover-owned value that AddShield writes.
		game.board[to] = Hermetica.toCellValue(0, game.mover, -1);
		game.hash ^= game.hashes[game.board[to]][to];
		game.pieces[Hermetica.SHIELD_IDX[game.mover]] = to;
		if (game.stepsRemaining == 0) {
			game.nextAction();
		} else {
			game.hash ^= game.phashes[0];
			game.isShieldDeployed = true;
		}
	}

}
