/*
 * Relocates the piece at from to to on behalf of the Water piece at waterCell. The Water is marked
 * moved with code 1, a barrier at from is destroyed, and the destination is captured. The cell
 * value, its hash entries and its piece and shield indexes then follow to to. Any pending
 * waterTarget from MoveWater is cleared from the hash, and nextAction always ends the action.
 */
package game.hermetica.actions;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

import game.hermetica.Hermetica;

/**
 * Action where a piece is relocated by a Water-Adept
 */
public final class WaterRelocate extends Translate implements HermeticaAction {
	/**
	 * Cell of the Water piece doing the relocation. It is used only for markMoved, not for the
	 * notation.
	 */
	final int waterCell;

	public WaterRelocate(int from, int to, int waterCell) {
		super(from, to);
		this.waterCell = waterCell;
	}

	@Override
	public int idx() {
		return 17;
	}

	@Override
	public String notation(Domain resolver) {
		Topology t = ((Game) resolver).topology();
		return "Relocate:" + t.cellToDescription(fromCell(resolver)) + "-" + t.cellToDescription(toCell(resolver));
	}

	@Override
	public final void applyMe(Hermetica game) {
		int from = getFrom();
		int to = getTo();

		game.markMoved(Hermetica.toPieceIndex(game.board[waterCell]), waterCell, 1);
		// destroyPiecesOnBarrier runs only when from holds a barrier value.
		if (Hermetica.isBarrierValue(game.board[from]))
			game.destroyPiecesOnBarrier(from);
		game.capture(to);

		// Read after the barrier handling and the capture, so it reflects from as those calls
		// leave it.
		int cellVal = game.board[from];
		int index = Hermetica.toPieceIndex(cellVal);
		
		game.board[to] = cellVal;
		// XORing the same value at to and at from moves its hash contribution from one cell to the
		// other.
		game.hash ^= game.hashes[cellVal][to];
		game.hash ^= game.hashes[cellVal][from];
		game.board[from] = 0;
		// A negative index leaves pieces untouched.
		if (index >= 0) {
			game.pieces[index] = to;
		}
		// bits 6-7 of the cell value hold the shield owner
		if ((cellVal & 0xc0) != 0) {
			// For example, a cellVal of 0x8A gives (0x8A >> 6) & 3 = 2, so the shield entry for
			// owner 2 moves to to.
			int shieldOwner = (cellVal >> 6) & 3;
			game.pieces[Hermetica.SHIELD_IDX[shieldOwner]] = to;
		}
		// Only a pending target is toggled out, undoing MoveWater's XOR once, and -1 marks that
		// none remains.
		if (game.waterTarget >= 0) {
			game.hash ^= game.hashes[23][game.waterTarget];
			game.waterTarget = -1;
		}
		game.nextAction();
	}

}
