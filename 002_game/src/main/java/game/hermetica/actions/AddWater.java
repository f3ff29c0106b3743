/*
 * Places one of the mover's off-board Water pieces on the action's cell. The source is off-board
 * slot 2, and the notation is the cell description followed by "+Water".
 */
package game.hermetica.actions;

import aiai.core.action.hashless.Add;
import aiai.core.domain.Domain;

import game.hermetica.Hermetica;

/**
 * Add action placing an off-board Water piece
 *
 */
public final class AddWater extends Add implements HermeticaAction {

	public AddWater(int cell) {
		super(cell);
	}

	@Override
	public int fromCell(Domain resolver) {
		return ((Hermetica) resolver).offCell(2);
	}

	@Override
	public String notation(Domain resolver) {
		return ((Hermetica) resolver).topology().cellToDescription(toCell(resolver)) + "+Water";
	}

	@Override
	public int idx() {
		return 1;
	}

	@Override
	public final void applyMe(Hermetica game) {
		// The mover's WATER_IDX entry goes through findOff, and its result is the piece index
		// handed to addPiece.
		game.addPiece(cell(), game.findOff(Hermetica.WATER_IDX[game.mover]));
	}

}
