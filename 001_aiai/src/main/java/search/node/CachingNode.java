package search.node;

import aiai.core.utility.FastMaths;

import java.util.Arrays;

/**
 * Caches top result for faster access.
 */
public class CachingNode extends SimpleNode {

	protected int firstChoice = -1;
	protected int secondChoice = -1;

	public CachingNode(final int owner, Node parent, final int n, final int expectedChildren) {
		super(owner, parent, n, expectedChildren);
	}

	/**
	 * Does not check that child being set is good - check first or risk
	 * corrupting the cache.
	 * 
	 * @param index
	 */
	public void setBest(final int index) {
		// The old first choice becomes the second choice, so two setBest calls in a row fill both
		// slots.
		secondChoice = firstChoice;
		firstChoice = index;
	}
	/**
	 * Assumes a best child has been set; use getBestSafe otherwise.
	 * @return
	 */
	public Node getBest() {
		// With no best set, this calls nthChild(-1).
		return nthChild(firstChoice);
	}
	public Node getBestSafe() {
		return firstChoice < 0 ? null : nthChild(firstChoice);
	}

	public void setSecondBest(final int index) {
		secondChoice = index;
	}

	public void clearCache() {
		firstChoice = -1;
		secondChoice = -1;
	}

	public boolean sanityCheck() {
		// With fewer than two cached choices, there is nothing to compare.
		if (firstChoice == -1 || secondChoice == -1) {
			return true;
		}
		Node f1 = nthChild(firstChoice);
		Node f2 = nthChild(secondChoice);
		// The cache is expected to keep the first choice at no fewer visits than the second; if
		// that ordering is broken, the cache is cleared.
		if (f2.visits() > f1.visits()) {
			clearCache();
			return false;
		} else {
			return true;
		}
	}

	public Node getCachedBestChild(final float expConst) {
		if (firstChoice == -1)
			return null;
		if (secondChoice == -1)
			return nthChild(firstChoice);

		// UCB with explicit child counts
		Node f1 = nthChild(firstChoice);
		// The UCB exploration term uses this node's visits for the log and each child's own visits
		// for the reciprocal root.
		float exploreMultiplier = FastMaths.intRootLog(visits()) * expConst;
		Node f2 = nthChild(secondChoice);
		if (f1.meanValue() + FastMaths.intRootRecip(f1.visits()) * exploreMultiplier >= f2.meanValue()
				+ FastMaths.intRootRecip(f2.visits()) * exploreMultiplier) {
			return f1;
		}
		// When the second choice wins, only the first slot is cleared, and the second choice stays
		// cached.
		firstChoice = -1;
		return f2;
	}

	@Override
	public String toString() {
		return String.format("val=%s, visits=%s, #children=%s, 1st=%s, 2nd=%s, children=%s", valueDescription(), visits(),
				numActions(), firstChoice, secondChoice, Arrays.toString(children()));
	}
}
