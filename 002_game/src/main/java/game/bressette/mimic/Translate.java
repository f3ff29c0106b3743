/*
 * Holds an immutable one-step move between two cells together with its direction index, which
 * Mimic reads to move the mirrored enemy.
 */
package game.bressette.mimic;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class Translate extends AbstractActionInstance {
	private final int from;
	private final int to;
	/**
	 * Package-visible so Mimic.applyAction can pass it to topology.opp.
	 */
	final int dirn;

	public Translate(final int from, final int to, int dirn) {
		this.from = from;
		this.to = to;
		this.dirn = dirn;
	}

	@Override
	public int fromCell(final Domain resolver) {
		return from;

	}

	@Override
	public int toCell(final Domain resolver) {
		return to;
	}

	@Override
	public String notation(final Domain resolver) {
		final Topology t = ((Game) resolver).topology();
		// Joins both cells' descriptions with "-".
		return t.cellToDescription(fromCell(resolver)) + "-" + t.cellToDescription(toCell(resolver));
	}

	@Override
	public ActionDisplayType displayType() {
		return ActionDisplayType.TRANSLATE;
	}

	public int getTo() {
		return to;
	}

	public int getFrom() {
		return from;
	}

	public static final int IDX = 1;

	@Override
	public int idx() {
		return IDX;
	}
}
