package search.util;

import aiai.core.domain.Domain;
import aiai.core.utility.FastMaths;

import java.util.Arrays;
import java.util.Comparator;

import search.node.Node;
import search.node.SolvingNode;

/**
 * Sorts the children of a node, best first. The array returned has the runtime type of the
 * node's children array, with empty slots (null) last.
 */
public final class NodeSorters {

	private NodeSorters() {
	}

	/**
	 * @param domain the state at root (may be null)
	 * @param mode "visits" (most visited first), "UCB" (UCB1 value) or "score" (best mean value)
	 */
	public static Node[] sort(final Node root, final Domain domain, final String mode) {
		if (root == null) {
			return null;
		}
		final Node[] children = root.children();
		if (children == null) {
			return null;
		}
		// Sorts a copy, so the node's own children stay in slot order.
		final Node[] sorted = Arrays.copyOf(children, children.length);
		final Comparator<Node> order;
		if ("visits".equals(mode)) {
			// Ties in visits fall back to byScore.
			order = Comparator.comparingInt(Node::visits).reversed().thenComparing(NodeSorters::byScore);
		} else if ("UCB".equals(mode)) {
			// Math.max(1, ...) keeps a visit count of 0 from reaching the FastMaths calls, both
			// here and for each child.
			final float explore = FastMaths.intRootLog(Math.max(1, root.visits())) * (float) Math.sqrt(2.0);
			// Negated so that the highest UCB value sorts first.
			order = Comparator.comparingDouble((Node n) -> -(n.meanValue()
					+ explore * FastMaths.intRootRecip(Math.max(1, n.visits())))).thenComparing(NodeSorters::byScore);
		} else {
			order = NodeSorters::byScore;
		}
		// nullsLast puts empty child slots at the end and keeps nulls away from the comparators.
		Arrays.sort(sorted, Comparator.nullsLast(order));
		return sorted;
	}

	/**
	 * Alpha-beta children: the best node (the head of the principal variation) first, then by value.
	 */
	public static Node[] abSort(final Node root, final Node best, final int owner) {
		final Node[] sorted = sort(root, null, "score");
		// If best is not among the children, the loop finds nothing and the score order is
		// returned as is.
		if (sorted == null || best == null) {
			return sorted;
		}
		for (int i = 0; i < sorted.length; i++) {
			if (sorted[i] == best) {
				// Moves the entries ahead of best one place right, so the rest keep their score
				// order.
				System.arraycopy(sorted, 0, sorted, 1, i);
				sorted[0] = best;
				break;
			}
		}
		return sorted;
	}

	/**
	 * Higher mean first; at equal mean a known win (shallowest first), then unknown, then other
	 * known results (deepest first).
	 */
	private static int byScore(final Node a, final Node b) {
		final int c = Float.compare(b.meanValue(), a.meanValue());
		if (c != 0) {
			return c;
		}
		final int ra = rank(a);
		final int rb = rank(b);
		if (ra != rb) {
			return Integer.compare(rb, ra);
		}
		// Ranks 2 and 0 only come from a SolvingNode, so these casts hold.
		if (ra == 2) {
			return Integer.compare(((SolvingNode) a).depth(), ((SolvingNode) b).depth());
		}
		if (ra == 0) {
			return Integer.compare(((SolvingNode) b).depth(), ((SolvingNode) a).depth());
		}
		return 0;
	}

	private static int rank(final Node n) {
		if (!(n instanceof SolvingNode) || !((SolvingNode) n).isKnown()) {
			return 1;
		}
		// 2 is a known win for the node's score owner, 0 is any other known result, and 1 is
		// unknown or not a SolvingNode.
		return ((SolvingNode) n).knownScore(n.scoreOwner()) == 1 ? 2 : 0;
	}
}
