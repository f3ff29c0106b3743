/*
 * Places one of the mover's off-board Fire pieces on the action's cell. The source is off-board
 * slot 3, and the notation is the cell description followed by "+Fire".
 */
package game.hermetica.actions;

import aiai.core.action.hashless.Add;
import aiai.core.domain.Domain;

import game.hermetica.Hermetica;

/**
 * Add action placing an off-board Fire piece
 *
 */
public final class AddFire extends Add implements HermeticaAction {

	public AddFire(int cell) {
		super(cell);
	}

	@Override
	public int fromCell(Domain resolver) {
		return ((Hermetica) resolver).offCell(3);
	}

	@Override
	public String notation(Domain resolver) {
		return ((Hermetica) resolver).topology().cellToDescription(toCell(resolver)) + "+Fire";
	}

	@Override
	public int idx() {
		return 2;
	}

	@Override
	public final void applyMe(Hermetica game) {
		// The mover's FIRE_IDX entry goes through findOff, and its result is the piece index
		// handed to addPiece.
		game.addPiece(cell(), game.findOff(Hermetica.FIRE_IDX[game.mover]));
	}

}
