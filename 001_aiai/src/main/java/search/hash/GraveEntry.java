package search.hash;

import java.util.HashMap;
import java.util.Map;

/**
 * A GRAVE transposition entry: playouts of the state, and per move hash the child results and the
 * all-moves-as-first (AMAF) results.
 */
public class GraveEntry extends HashEntry {

	public static class ANode {
		public int playouts;
		public double sum;
	}

	public int playouts;
	public int owner;
	public double sum;

	private Map<Long, ANode> children;
	private Map<Long, ANode> amaf;

	public ANode getOrCreateChild(final long moveHash) {
		// The maps are created on first use, so unused entries hold none.
		if (children == null)
			children = new HashMap<>();
		return children.computeIfAbsent(moveHash, k -> new ANode());
	}

	/**
	 * Keyed by move hash, like the child results.
	 */
	public ANode getOrCreateAMAMF(final long moveHash) {
		if (amaf == null)
			amaf = new HashMap<>();
		return amaf.computeIfAbsent(moveHash, k -> new ANode());
	}
}
