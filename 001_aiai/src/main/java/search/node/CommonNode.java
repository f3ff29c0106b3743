package search.node;

import java.util.Arrays;

/**
 * A common implementation of some of the the Node API. Does not do much - just
 * implements (most of) the getters and setters.
 */
public abstract class CommonNode implements Node {
	/**
	 * The index within the actions array of the parent. Will be -1 for the first node
	 */
	protected final int n;

	/**
	 * The number of children we expect (and have arrays to facilitate).
	 */
	protected final int expectedChildren;

	/**
	 * The associated parent node.
	 */
	protected final Node parent;

	/**
	 * The player who owns the action that resulted in this state (used to look
	 * up scoring function).
	 */
	protected final int owner;
	/**
	 * Only some subclasses increment this count; allVisited compares it with expectedChildren.
	 */
	protected int actualChildren;

	public CommonNode(final int owner, final Node parent, final int n, final int expectedChildren) {
		this.n = n;
		this.expectedChildren = expectedChildren;
		this.parent = parent;
		this.owner = owner;
	}

	/**
	 * This constructor copies the owner from the source node, unlike the AlphaBetaNode copy
	 * constructor, which takes its owner from the parent.
	 */
	public CommonNode(final AlphaBetaNode that, final Node parent, final int index) {
		this.expectedChildren = that.expectedChildren;
		this.owner = that.owner;
		this.actualChildren = that.actualChildren;
		this.n = index;
		this.parent = parent;
	}

	@Override
	public int expectedChildren() {
		return expectedChildren;
	}

	@Override
	public int n() {
		return n;
	}

	@Override
	public boolean allVisited() {
		if (actualChildren == expectedChildren) {
			return true;
		}
		return false;
	}

	@Override
	public Node parent() {
		return parent;
	}

	@Override
	public Node dparent() {
		return parent;
	}

	@Override
	public int scoreOwner() {
		return owner;
	}

	@Override
	public int numActions() {
		return expectedChildren;
	}

	@Override
	public String toString() {
		return String.format("val=%s, visits=%s, #children=%s, children=%s", valueDescription(), visits(),
				numActions(), Arrays.toString(children()));
	}

	@Override
	public String conciseDescription(final int player) {
		// Maps meanValue from -1..1 to 0..100%, and flips it to the other player's view when that
		// player is not the owner.
		double pct = 50.0f * (1.0f + meanValue());
		if (scoreOwner() != player) {
			pct = 100.0 - pct;
		}
		return ((int) pct) + "%";
	}

}
