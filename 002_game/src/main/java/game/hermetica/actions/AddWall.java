/*
 * Places a wall: the off-board wall count drops by one, the board gets a type-32 cell with owner
 * 0, and play passes through advancePlayer.
 */
package game.hermetica.actions;

import aiai.core.action.hashless.Add;
import aiai.core.domain.Domain;

import game.hermetica.Hermetica;

/**
 * Turn action, but activated like an "add" action
 * 
 */
public final class AddWall extends Add implements HermeticaAction {

	public AddWall(int cell) {
		super(cell);
	}

	@Override
	public int fromCell(Domain resolver) {
		return ((Hermetica) resolver).offCell(6);
	}

	@Override
	public String notation(Domain resolver) {
		return ((Hermetica) resolver).topology().cellToDescription(toCell(resolver)) + "+Wall";
	}

	@Override
	public int idx() {
		return 5;
	}

	@Override
	public final void applyMe(Hermetica game) {
		int to = cell();
		// The hash entry for the old count is XORed out before the decrement and the entry for the
		// new count is XORed in after it, so only the current count is hashed. For example, 3
		// becomes 2 with both entries toggled.
		game.hash ^= game.wallOffHashes[game.wallsOff];
		game.wallsOff--;
		game.hash ^= game.wallOffHashes[game.wallsOff];
		game.board[to] = Hermetica.toCellValue(32, 0, -1);
		game.hash ^= game.hashes[game.board[to]][to];
		// Calls advancePlayer directly instead of the stepsRemaining and nextAction path the other
		// actions use.
		game.advancePlayer();
	}

}
