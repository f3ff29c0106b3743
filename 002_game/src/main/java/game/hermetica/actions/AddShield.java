/*
 * Deploys the mover's Shield onto a cell. The Adept is marked moved, the target's occupant is
 * captured, and a shield cell value is written and hashed in. The shield-deployed flag and its
 * phashes[0] toggle are set, and nextAction runs only when no steps remain.
 */
package game.hermetica.actions;

import aiai.core.action.hashless.Add;
import aiai.core.domain.Domain;

import game.hermetica.Hermetica;

/**
 * Add action placing the mover's Shield on a cell
 * 
 */
public final class AddShield extends Add implements HermeticaAction {

	public AddShield(int cell) {
		super(cell);
	}

	@Override
	public int fromCell(Domain resolver) {
		return ((Hermetica) resolver).offCell(5);
	}

	@Override
	public String notation(Domain resolver) {
		return ((Hermetica) resolver).topology().cellToDescription(toCell(resolver)) + "+Shield";
	}

	@Override
	public int idx() {
		return 4;
	}

	@Override
	public final void applyMe(Hermetica game) {
		int to = cell();
		int adeptIdx = Hermetica.ADEPT_IDX[game.mover];
		
		// The Adept is marked moved from its current cell with code 2, the same call MoveShield
		// makes.
		game.markMoved(adeptIdx, game.pieces[adeptIdx], 2);
		// Capture runs before the board write, so the old occupant is removed and unhashed first.
		game.capture(to);
		// The shield cell is type 0, owned by the mover.
		game.board[to] = Hermetica.toCellValue(0, game.mover, -1);
		game.hash ^= game.hashes[game.board[to]][to];
		game.pieces[Hermetica.SHIELD_IDX[game.mover]] = to;
		// phashes[0] toggles the shield-deployed state into the hash. MoveAdept XORs it again when
		// it clears the flag.
		game.hash ^= game.phashes[0];
		game.isShieldDeployed = true;
		if (game.stepsRemaining == 0) {
			game.nextAction();
		} else {
			game.isShieldDeployed = true;
		}
	}

}
