/*
 * Shows one opening book entry as a childless, parentless move in a move list. Its value, visit
 * count and text all come from the entry. The book's 0..1 mean is turned into the -1..1 scale that
 * search nodes use.
 */
package search.node;

import aiai.core.Definitions;
import aiai.core.domain.Domain;

import search.hash.OpeningEntry;

/**
 * A read-only view of an opening book entry as a move in a node list.
 */
public class OpeningDisplayNode implements DisplayNode {

	private final OpeningEntry entry;
	private final int n;

	public OpeningDisplayNode(final OpeningEntry entry, final Domain dom, final int moveIndex) {
		this.entry = entry;
		this.n = moveIndex;
	}

	/**
	 * The conversion is 2m - 1, so a book mean of 0.75 gives 0.5, and 0.5 gives 0.
	 */
	@Override
	public float meanValue() {
		// book means are 0..1; nodes use -1..1
		return (float) (2.0 * entry.mean() - 1.0);
	}

	@Override
	public int visits() {
		return entry.resultCount();
	}

	@Override
	public int n() {
		return n;
	}

	@Override
	public int scoreOwner() {
		return entry.owner();
	}

	@Override
	public String valueDescription() {
		return Definitions.twodp.format(100.0 * entry.mean()) + "% (+" + entry.wins() + " =" + entry.draws() + " -"
				+ entry.losses() + ")";
	}

	/**
	 * The percentage is from the viewer's side, cut down to a whole number: with a mean of 0.755
	 * the owner sees "75%" and anyone else sees "24%".
	 */
	@Override
	public String conciseDescription(final int player) {
		final double pct = 100.0 * (player == scoreOwner() ? entry.mean() : 1.0 - entry.mean());
		return ((int) pct) + "%";
	}

	@Override
	public String description(final Domain dom, final String label) {
		return (dom.historyCount() + 1) + ". " + label + " " + valueDescription();
	}

	/**
	 * Book entries have no subtree, so there is no nth child, the child list is empty and there is
	 * no parent.
	 */
	@Override
	public DisplayNode nthChild(final int nthChild) {
		return null;
	}

	@Override
	public DisplayNode[] children() {
		return new DisplayNode[0];
	}

	@Override
	public DisplayNode dparent() {
		return null;
	}
}
