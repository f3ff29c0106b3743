package search.node;

import aiai.core.domain.Domain;

/**
 * A search tree node.
 */
public interface Node extends DisplayNode {

	/**
	 * Null at the root; backpropagation stops there.
	 */
	Node parent();

	@Override
	Node dparent();

	/**
	 * Stores the child in the slot given by child.n().
	 */
	void addChild(Node child);

	/**
	 * Adds the result of the finished (played out) domain from this node's owner's view.
	 */
	void addResult(Domain domain);

	/**
	 * UCT descends only through nodes where this is true.
	 */
	boolean allVisited();

	/**
	 * @return a free child slot, or -1 when all are taken.
	 */
	int newChildIndex();

	int expectedChildren();

	int numActions();

	@Override
	Node nthChild(int n);

	@Override
	Node[] children();
}
