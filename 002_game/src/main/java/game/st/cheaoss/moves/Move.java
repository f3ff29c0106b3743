/*
 * A labelled translation of a piece from one cell to another, tagged as a plain move, whose
 * notation puts the label before the translation's own text.
 */
package game.st.cheaoss.moves;

import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;

public class Move extends Translate implements CheaossAction {

	final String label;
	
	public Move(final String label, final int from, final int to) {
		super(-1L, from, to);
		this.label = label;
	}

	@Override
	public String notation(final Domain resolver) {
		return label + super.notation(resolver);
	}

	@Override
	public CheaossActionType actionType() {
		return CheaossActionType.MOVE;
	}

}
