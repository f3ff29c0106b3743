/*
 * An action on a single target cell, shown in notation as "Wolf@" followed by the topology's
 * description of that cell.
 */
package game.st.mutton;

import aiai.core.action.hashless.Modify;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class SelectWolf extends Modify {

	public SelectWolf(final int to) {
		super(to);
	}

	@Override
	public <T extends Domain> String notation(final T resolver) {
		return "Wolf@"+((Game)resolver).topology().cellToDescription(toCell(resolver));
	}

}
