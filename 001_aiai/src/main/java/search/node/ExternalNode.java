/*
 * Holds a tree node whose mean value is supplied from outside rather than built up from results.
 * Adding results and choosing a new child index both throw, so callers build the tree by
 * constructing children with their own means and attaching them through addChild. addChild files
 * each child by its n in a lazily allocated array. Visits are always reported as one.
 */
package search.node;

import aiai.core.Definitions;
import aiai.core.domain.Domain;

public class ExternalNode extends CommonNode {

	private double meanValue;
	protected ExternalNode[] children;

	public ExternalNode(final double meanValue, final int owner, final Node parent, final int n,
			final int expectedChildren) {
		super(owner, parent, n, expectedChildren);
		this.meanValue = meanValue;
	}

	public int actualChildren() {
		return actualChildren;
	}

	@Override
	public int newChildIndex() {
		throw new UnsupportedOperationException("Can only store results, not add them.");
	}

	@Override
	public void addChild(final Node child) {
		if (children == null) {
			children = new ExternalNode[expectedChildren];
		}
		children[child.n()] = (ExternalNode) child;
		// Counts every call, so CommonNode's allVisited turns true once this reaches
		// expectedChildren.
		actualChildren++;
	}

	@Override
	public void addResult(final Domain domain) {
		throw new UnsupportedOperationException("Can only store results, not add them.");
	}

	@Override
	public float meanValue() {
		return (float) meanValue;
	}

	@Override
	public int visits() {
		// The node keeps no visit count, so it always reports one visit.
		return 1;
	}

	@Override
	public String conciseDescription(final int player) {
		// Maps mean m to 50*(1+m): a mean of 0.2 gives 60%, and a player other than the score
		// owner sees 40%.
		double pct = 50.0f * (1.0f + meanValue());
		if (scoreOwner() != player) {
			pct = 100.0 - pct;
		}
		return ((int) pct) + "%";
	}

	@Override
	public String valueDescription() {
		StringBuilder description = new StringBuilder();
		description.append(Definitions.twodp.format(50.0f * (1.0f + meanValue()))).append('%');
		return description.toString();
	}

	public String description(final Domain dom, final String label) {
		StringBuilder description = new StringBuilder();
		try {
			// Numbers the line one past the domain's history count; an exception here is printed
			// and the value text is still appended.
			description.append(dom.historyCount() + 1).append(". ");
			description.append(label).append(" ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		description.append(valueDescription());
		return description.toString();
	}

	@Override
	public ExternalNode[] children() {
		// Allocated on first use so that callers always get an array sized to expectedChildren,
		// even before any child is added.
		if (children == null)
			children = new ExternalNode[expectedChildren];
		return children;
	}

	@Override
	public ExternalNode nthChild(final int nth) {
		return children == null ? null : (ExternalNode) children[nth];
	}

	public void setMeanValue(final double mean) {
		this.meanValue = mean;
	}
}
