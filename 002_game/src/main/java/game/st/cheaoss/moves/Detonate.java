/*
 * An action that removes whatever is on one cell, marked as a detonation both in its action type
 * and in its notation prefix.
 */
package game.st.cheaoss.moves;

import aiai.core.action.standard.Remove;
import aiai.core.domain.Domain;

public class Detonate extends Remove implements CheaossAction {

	public Detonate(int cell) {
		super(-1L, cell);
	}

	@Override
	public String notation(Domain resolver) {
		return "Detonate:" + super.notation(resolver);
	}
	
	@Override
	public CheaossActionType actionType() {
		return CheaossActionType.DETONATE;
	}

}
