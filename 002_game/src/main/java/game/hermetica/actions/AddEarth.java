/*
 * Places one of the mover's off-board Earth pieces on the action's cell. The source is off-board
 * slot 4, and the notation is the cell description followed by "+Earth".
 */
package game.hermetica.actions;

import aiai.core.action.hashless.Add;
import aiai.core.domain.Domain;

import game.hermetica.Hermetica;

/**
 * Add action placing an off-board Earth piece
 * 
 */
public final class AddEarth extends Add implements HermeticaAction {

	public AddEarth(int cell) {
		super(cell);
	}

	@Override
	public int fromCell(Domain resolver) {
		return ((Hermetica) resolver).offCell(4);
	}

	@Override
	public String notation(Domain resolver) {
		return ((Hermetica) resolver).topology().cellToDescription(toCell(resolver)) + "+Earth";
	}

	@Override
	public int idx() {
		return 3;
	}

	@Override
	public final void applyMe(Hermetica game) {
		// The mover's EARTH_IDX entry goes through findOff, and the piece index it returns, not
		// the table entry itself, is what addPiece places.
		game.addPiece(cell(), game.findOff(Hermetica.EARTH_IDX[game.mover]));
	}

}
