/*
 * Places the mover's Adept on the action's cell by handing addPiece that cell and the mover's
 * ADEPT_IDX entry. fromCell and notation cast the resolver to Hermetica.
 */
package game.hermetica.actions;

import aiai.core.action.hashless.Add;
import aiai.core.domain.Domain;

import game.hermetica.Hermetica;

/**
 * Opening action for Hermetica
 * 
 */
public final class AddAdept extends Add implements HermeticaAction {

	public AddAdept(int cell) {
		super(cell);
	}

	@Override
	public int fromCell(Domain resolver) {
		// Off-board slot 1 is reported as the source. A resolver that is not a Hermetica makes the
		// cast throw.
		return ((Hermetica) resolver).offCell(1);
	}

	@Override
	public String notation(Domain resolver) {
		return ((Hermetica) resolver).topology().cellToDescription(toCell(resolver)) + "+Adept";
	}

	@Override
	public int idx() {
		return 0;
	}

	@Override
	public void applyMe(Hermetica game) {
		game.addPiece(cell(), Hermetica.ADEPT_IDX[game.mover]);
	}

}
