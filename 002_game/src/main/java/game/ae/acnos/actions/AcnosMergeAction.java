package game.ae.acnos.actions;

import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;

/**
 * Moves a piece along one of its arrows onto another piece; the two merge into one piece of the
 * mover's with the arrows of both, at the higher of their levels.
 */
public class AcnosMergeAction extends Translate {
	/**
	 * When the move wrapped, the merge adds a level to the mover's piece.
	 */
	public final boolean isWrap;

	public AcnosMergeAction(int from, int to, boolean isWrap) {
		super(from, to);
		this.isWrap = isWrap;
	}

	@Override
	public String notation(Domain resolver) {
		// The trailing "+" tells a merge apart from a plain move between the same cells.
		return super.notation(resolver) + "+";
	}
}
