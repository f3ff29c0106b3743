/*
 * A move that captures: it ranks at priority 1 and writes its notation with an x between the two
 * cell descriptions.
 */
package game.st.cheaoss.moves;

import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class Capture extends Move {
	public Capture(final String label, final int from, final int to) {
		super(label, from, to);
	}
	
	@Override
	public int priority() {
		return 1;
	}
	
	@Override
	public String notation(final Domain resolver) {
		// The resolver must be a Game, or this cast throws.
		final Topology t = ((Game)resolver).topology();
		return label + t.cellToDescription(fromCell(resolver)) + "x" + t.cellToDescription(toCell(resolver));
	}
	
}
