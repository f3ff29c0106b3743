package search.node;

import aiai.core.Definitions;
import aiai.core.domain.Domain;

import java.util.concurrent.ThreadLocalRandom;

/**
 * A plain Monte-Carlo node: a win-minus-loss tally over its visits, with children in an array
 * indexed by action.
 */
public class SimpleNode extends CommonNode {

	protected int visits;
	/**
	 * Sum of mcScore results for the owner (wins minus losses).
	 */
	protected int value;
	/**
	 * value / visits, in -1..1.
	 */
	protected float meanValue;
	protected Node[] children;

	public SimpleNode(final int owner, final Node parent, final int n, final int expectedChildren) {
		super(owner, parent, n, expectedChildren);
	}

	@Override
	public void addChild(final Node child) {
		// The array is made lazily at expectedChildren slots. child.n() must lie in
		// 0..expectedChildren-1.
		if (children == null) {
			children = new Node[expectedChildren];
		}
		children[child.n()] = child;
		// Counts every call, including one that replaces a child already in that slot.
		actualChildren++;
	}

	@Override
	public void addResult(final Domain domain) {
		value += domain.mcScore(owner);
		visits++;
		// visits is at least 1 here, so the division is always defined. For example, value 3 after
		// 5 visits gives 0.6.
		meanValue = (float) value / visits;
	}

	@Override
	public int newChildIndex() {
		if (children == null) {
			children = new Node[expectedChildren];
		}
		// -1 means there is no free slot. It comes both from a node with no moves and from a full
		// scan that finds no gap.
		if (expectedChildren == 0) {
			return -1;
		}
		// Scan from a random slot, wrapping round, for the first empty one.
		int offset = ThreadLocalRandom.current().nextInt(expectedChildren);
		for (int i = 0; i < expectedChildren; i++) {
			if (children[offset] == null) {
				return offset;
			}
			if (++offset == expectedChildren)
				offset = 0;
		}
		return -1;
	}

	@Override
	public Node nthChild(final int nth) {
		// This is null until a child is added or the array is made.
		return children == null ? null : children[nth];
	}

	@Override
	public Node[] children() {
		if (children == null)
			children = new Node[expectedChildren];
		return children;
	}

	@Override
	public float meanValue() {
		return meanValue;
	}

	@Override
	public int visits() {
		return visits;
	}

	@Override
	public String valueDescription() {
		// Maps -1..1 onto 0..100%, so a meanValue of 0.2 shows as 60%.
		return Definitions.twodp.format(50.0f * (1.0f + meanValue())) + "%";
	}

	@Override
	public String description(final Domain dom, final String label) {
		StringBuilder description = new StringBuilder();
		// If building the move number fails, a trace is printed and the value description is still
		// appended.
		try {
			description.append(dom.historyCount() + 1).append(". ");
			description.append(label).append(" ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		description.append(valueDescription());
		return description.toString();
	}
}
