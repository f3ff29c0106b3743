/*
 * A labelled translation tagged as a static capture and ranked at priority 1.
 */
package game.st.cheaoss.moves;

import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;

public class StaticCapture extends Translate implements CheaossAction {

	final String label;
	
	public StaticCapture(final String label, final int from, final int to) {
		super(-1L, from, to);
		this.label = label;
	}
	
	@Override
	public int priority() {
		return 1;
	}

	@Override
	public String notation(final Domain resolver) {
		// Every '-' in the inherited notation becomes 'x', not only the separator between the
		// cells.
		return label + super.notation(resolver).replace('-', 'x');
	}

	@Override
	public CheaossActionType actionType() {
		return CheaossActionType.STATIC_CAPTURE;
	}

}
