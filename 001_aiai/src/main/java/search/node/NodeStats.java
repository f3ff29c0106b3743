package search.node;

/**
 * The value of one move, as reported in a search's "NodeStats" list.
 */
public class NodeStats {

	public final int n;
	public final String label;
	public final float meanValue;
	public final int visits;

	/**
	 * Copies the node's figures when built, so later visits to the node do not change this record.
	 */
	public NodeStats(final Node node, final String moveLabel) {
		this.n = node.n();
		this.label = moveLabel;
		this.meanValue = node.meanValue();
		this.visits = node.visits();
	}

	/**
	 * A move with no node: no value and no visits.
	 */
	public NodeStats(final int n, final String label) {
		this.n = n;
		this.label = label;
		this.meanValue = 0;
		this.visits = 0;
	}

	@Override
	public String toString() {
		return label + ": " + meanValue + " (" + visits + ")";
	}
}
