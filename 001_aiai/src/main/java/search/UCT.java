/*
 * Chooses a move by Monte Carlo tree search, and resetSearch must run before continueSearch so the
 * root exists. continueSearch copies the domain and calls buildTree. buildTree works on a fresh
 * reified copy in each iteration: it descends by UCB1 through fully expanded nodes, expands one
 * untried action, plays the state out in place, and adds the result to every node back to the
 * root. The root children are then sorted by rootSelectionMode, and the first child gives the
 * move.
 */
package search;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.FastMaths;

import java.util.EnumSet;

import search.book.Book;
import search.node.Node;
import search.node.SimpleNode;
import search.util.Feedback;
import search.util.NodeHelper;
import search.util.NodeSorters;

/**
 * Plain UCT: a tree of SimpleNodes, UCB1 selection, one playout per iteration.
 */
@ClassDescription(desc = "UCT")
public class UCT extends BaseSearch {

	/**
	 * Root of the search tree
	 */
	protected Node rootNode;

	/**
	 * Monitors the status of the search
	 */
	protected Feedback feedback;

	/**
	 * Handles stop requests from the game
	 */
	WorkerListener listener;

	@Override
	void resetSearch(Domain domain) {
		// The root's owner is the player to move now, whereas each expanded child takes the owner
		// of its parent's state (see expandTree).
		rootNode = newNode(domain.getOwner(), null, 0, domain.numActions(), domain);
		isSearchValid = false;
		domain.prepareForSearch();
	}

	@Override
	protected String continueSearch(WorkerListener searchListener, Domain newDomain, Book endings) throws Exception {
		// Copied so the search never changes the caller's domain; buildTree copies it again for
		// every iteration.
		Domain domain = newDomain.deepCopy();
		int n = domain.numActions();
		listener = searchListener;
		feedback = new Feedback(listener, domain, rootNode, searchMaxIterations, searchMaxSeconds, getClass().getSimpleName());
		isSearchValid = true;

		if (n == 1 && allowShortcuts) {
			return singleActionChoice(domain);
		}

		Node bestMove = buildTree(domain);
		if (bestMove == null) {
			isSearchValid = false;
			throw new UnsupportedOperationException(getClass().getSimpleName() + " did not find any viable moves with "
					+ rootSelectionMode + ".");
		}
		return domain.actionDescription(bestMove.n());
	}

	/**
	 * Factory method to create nodes.
	 */
	protected Node newNode(int owner, Node parent, int index, int nChildren, Domain state) {
		return new SimpleNode(owner, parent, index, nChildren);
	}

	/**
	 * Runs the iterations and returns the best root child.
	 */
	protected Node buildTree(Domain domain) throws Exception {
		long start_at = System.currentTimeMillis();
		// With a negative searchMaxSeconds, stop_at lies in the past, but the loop condition
		// ignores it then.
		long stop_at = start_at + (long) (searchMaxSeconds * 1000.0);
		stats.clear();
		int iterations = 0;
		feedback.notifyStart();

		// A negative limit disables that limit, so with both negative only a stop request ends the
		// loop; zero iterations leaves the root without children.
		while ((searchMaxIterations < 0 || iterations < searchMaxIterations)
				&& (searchMaxSeconds < 0 || System.currentTimeMillis() <= stop_at)) {
			try {
				Domain domState = domain.deepCopy();
				// Reified on each copy so every playout draws its own hidden or random parts.
				domState.reify();
				Node twig = descendTree(domState, rootNode);
				Node leaf = expandTree(domState, twig);
				runSimulation(domState, leaf);
				backpropagate(leaf, domState);
				feedback.heartbeat(iterations, start_at);
				// Checked after backpropagation, so an iteration cut off here has already updated
				// the tree but is not counted.
				if (listener != null && listener.isStopRequested()) {
					break;
				}
				iterations++;
			} catch (Exception e) {
				throw new Exception("Error at iteration " + iterations, e);
			}
		}

		double seconds = (System.currentTimeMillis() - start_at) / 1000.0;
		NodeHelper.fillStats(domain, rootNode, stats, iterations, seconds);
		final Node[] options = NodeSorters.sort(rootNode, domain, rootSelectionMode);
		stats.put("SortedNodeList", options);
		// A null here makes continueSearch mark the search invalid and throw.
		Node bestMove = options == null || options.length == 0 ? null : options[0];
		feedback.notifyEnd(bestMove, iterations, start_at);
		return bestMove;
	}

	/**
	 * Follows UCB1 choices through fully expanded nodes.
	 */
	protected Node descendTree(Domain domState, Node node) {
		Node current = node;
		// Stops at the first node with an untried action or at a terminal state, advancing the
		// domain copy along the same path so it matches the returned node.
		while (current.allVisited() && !domState.isTerminal()) {
			Node next = UCBChoice(current);
			if (next == null) {
				return current;
			}
			current = next;
			domState.applyNthAction(current.n());
		}
		return current;
	}

	/**
	 * Adds a new child for an untried action, unless the state is terminal.
	 */
	protected Node expandTree(Domain domState, Node node) {
		if (domState.isTerminal()) {
			return node;
		}
		int moveIndex = node.newChildIndex();
		if (moveIndex < 0) {
			return node;
		}
		// Read before the move is applied, so the child's owner is the player who chose the move,
		// and its mean rates the move for the player picking among siblings in UCBChoice.
		int childOwner = domState.getOwner();
		applyAction(domState, moveIndex);
		Node child = newNode(childOwner, node, moveIndex, domState.numActions(), domState);
		node.addChild(child);
		return child;
	}

	/**
	 * Plays the state out (in place).
	 */
	protected void runSimulation(Domain domState, Node node) {
		domState.evaluate();
	}

	protected void backpropagate(Node node, Domain domState) {
		// Each node on the path gets the same finished state, and addResult scores it from that
		// node's own owner.
		for (Node ptr = node; ptr != null; ptr = ptr.parent()) {
			ptr.addResult(domState);
		}
	}

	/**
	 * UCB1: mean + C * sqrt(ln(parent visits) / child visits).
	 */
	protected Node UCBChoice(Node node) {
		if (node.numActions() == 1) {
			return node.nthChild(0);
		}
		// Computed once per parent, since it depends only on the parent's visits.
		float exploreMultiplier = FastMaths.intRootLog(node.visits()) * expConst;
		float bestValue = Float.NEGATIVE_INFINITY;
		Node best = null;
		for (int i = 0; i < node.numActions(); i++) {
			Node ptr = node.nthChild(i);
			// Missing children are skipped; if none exist, null is returned and descendTree stops
			// at this node.
			if (ptr == null) {
				continue;
			}
			float value = ptr.meanValue() + FastMaths.intRootRecip(ptr.visits()) * exploreMultiplier;
			if (value > bestValue) {
				bestValue = value;
				best = ptr;
			}
		}
		return best;
	}

	/**
	 * Deal with situation where only one action available.
	 */
	protected String singleActionChoice(Domain domain) {
		if (!quietMode) {
			System.out.println("Move " + domain.historyCount() + ": returning only legal move, " + domain.actionDescription(0));
		}
		// Adds child 0 so the stats and SortedNodeList have a node for the move, reported as one
		// iteration in zero seconds.
		rootNode.addChild(newNode(domain.getOwner(), rootNode, 0, 1, domain));
		stats.clear();
		NodeHelper.fillStats(domain, rootNode, stats, 1, 0.0);
		stats.put("SortedNodeList", rootNode.children());
		return domain.actionDescription(0);
	}

	@Override
	public EnumSet<SearchTypes> searchTypes() {
		return EnumSet.of(SearchTypes.MONTE_CARLO, SearchTypes.TREE, SearchTypes.BASIC);
	}

	@Override
	public Node rootNode() {
		return rootNode;
	}

	@Override
	public boolean isCompatible(Domain game) {
		return true;
	}
}
