/*
 * Extends the simple tree node with a per-node map of GNode statistics keyed by a 64-bit hash.
 * getOrCreate allocates the map on first use and inserts a zeroed entry for any unseen hash. Each
 * visit call then adds a score to that entry.
 */
package search.node;

import java.util.HashMap;
import java.util.Map;

/**
 * Specialist node for GRAVE algorithm: stores grave map.
 */
public class GraveNode extends SimpleNode {
	/**
	 * A grave entry
	 *
	 */
	public static class GNode {
		private int visits;
		private int cumScore;
		private double mean;

		public void visit(final int mcScore) {
			visits++;
			cumScore += mcScore;
			// The mean is recomputed from the integer sum on each visit: scores 1, -1, 1 give
			// cumScore 1 over 3 visits, a mean of about 0.333.
			mean = (double) cumScore / (double) visits;
		}
		public int visits() {
			return visits;
		}
		public int cumScore() {
			return cumScore;
		}
		public double mean() {
			return mean;
		}
	}

	/**
	 * A map containing the encountered expansion (between this and visited state).
	 */
	Map<Long, GNode> graveMap = null;

	public GraveNode(int owner, Node parent, int n, int expectedChildren) {
		super(owner, parent, n, expectedChildren);
	}
	public GNode getOrCreate(final long hash) {
		if (graveMap == null)
			graveMap = new HashMap<Long, GraveNode.GNode>();
		Long key = hash;
		GNode result = graveMap.get(key);
		if (result == null) {
			result = new GNode();
			graveMap.put(key, result);
		}
		return result;
	}
	
	@Override
	public GraveNode nthChild(int nth) {
		return children == null ? null : (GraveNode) children[nth];
	}
}
