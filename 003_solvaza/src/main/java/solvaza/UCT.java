/*
 * Picks a move by plain UCT within a time budget taken from the searchDuration(s) parameter,
 * defaulting to one second. Each iteration copies the game, descends the tree by UCB choice while
 * nodes are fully expanded, adds one random unexpanded child, evaluates the state, and adds the
 * outcome to every node back to the root. Nodes allocate their child slots lazily and count the
 * filled ones. The root child with the best mean score wins, with random tie-breaking.
 */
package solvaza;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import search.ExternalSearchV1;
import search.Searchable;
import search.WorkerListener;

/**
 * Plain vanilla UCT algorithm.
 */
public class UCT implements ExternalSearchV1 {
	private static final double c = Math.sqrt(2);
	
	public static class Node {
		final Node parent;
		/**
		 * Backpropagation scores this node for scoreOwner, so a parent compares children by the
		 * mover's results.
		 */
		final int scoreOwner;   //AKA "boss" - This node represents a decision by the owner to the parent.
		final int index;         //The action choice made to get here.
		final int numChildren;
		int visits, sum;
		/**
		 * Count of non-null child slots, compared with the array length to decide whether the node
		 * is fully expanded.
		 */
		int actualChildren;
		private Node[] children;

		public Node(Node parent, int scoreOwner, int index, int numChildren) {
			this.parent = parent;
			this.scoreOwner = scoreOwner;
			this.index = index;
			this.numChildren = numChildren;
		}
		
		public boolean allVisited() {
			if (children == null || actualChildren != children.length)
				return false;
			return true;
		}
		
		public Node nthChild(int n) {
			if (children == null)
				children = new Node[numChildren];
			return children[n];
		}
		
		public void addNthChild(int n, Node child) {
			if (children == null)
				children = new Node[numChildren];
			if (children[n] == null)
				actualChildren++;
			children[n] = child;
		}
	}
	
	@Override
	public int search(WorkerListener listener, Map<String, Object> parameters, Searchable game) {
		Searchable gameCopy = game.deepCopy();
		final int n = gameCopy.numActions();
		
		final Number durn = (Number)parameters.get("searchDuration(s)");
		// Seconds are converted to milliseconds; for example, 2.5 gives 2500.
		final long searchTime =durn == null ? 1000 : (long)(durn.doubleValue()*1000);
		long startAt = System.currentTimeMillis();
		long endAt = startAt + searchTime;
		
		Node rootNode = new Node(null, game.getOwner(), -1, n);
		
		if (listener != null)
			listener.startWork((int)searchTime); //Work in milliseconds.

		int iterations = 0;
		while (System.currentTimeMillis() <= endAt) {
			// A fresh copy each iteration keeps the actions applied along one path from leaking
			// into the next.
			Searchable state = (Searchable)game.deepCopy();
			state.reify();
			
			Node twig = descendTree(state, rootNode);
			Node leaf = expandTree(state, twig);
			runSimulation(state);
			backpropagate(leaf,state);
			
			iterations++;
			if ((iterations & 63) ==0 && listener != null)  //Only report every 64th
				listener.reportProgress((int)(endAt - System.currentTimeMillis()));
			
			//Abort early if stop requested
			if (listener != null && listener.isStopRequested())
				break;
		}

		int bestMove = -1;
		double bestVal = Double.NEGATIVE_INFINITY;
		for (int i=0;i<n;i++) {
			Node node = rootNode.nthChild(i);
			// Unvisited root children are skipped; if none were visited, the method returns -1.
			if (node == null || node.visits == 0) 
				continue;
			
			double value = (node.sum / (double)Math.max(1,node.visits));
			
			if (value > bestVal) {
				bestVal = value;
				bestMove = i;
			} else if (value == bestVal && ThreadLocalRandom.current().nextInt(n) == 0) {
				bestMove = i; //Choose randomly from best when tied values.
			}
		}
		return bestMove;
	}

	/**
	 * Descends by UCB choice while every child of the current node has been visited.
	 * @param domState State, advanced along the chosen path.
	 * @param node Node to start the descent from.
	 * @return Node to expand next.
	 */
	private static final Node descendTree(Searchable domState, Node node) {
		Node current = node;

		// Descent stops at the first node with an empty child slot or at a terminal state; that
		// node is passed to expandTree.
		while (current.allVisited() && !domState.isTerminal()) {
			Node next = UCBChoice(current);
			if (next == null) {
				return current;
			} else {
				current = next;
				domState.applyNthAction(current.index);
			}
		}
		return current;
	}
	
	private static final Node expandTree(Searchable state, Node parent) {
		if( state.isTerminal()) {
			return parent;
		} else {
			int moveIndex = newChildIndex(parent);

			// The owner is read before the action is applied, so the child is scored for the
			// player who chose it.
			int childOwner = state.getOwner();
			state.applyNthAction(moveIndex);
			Node child = new Node(parent, childOwner, moveIndex, state.numActions());
			parent.addNthChild(moveIndex, child);
			return child;
		}	
	}
	
	private final static int newChildIndex(Node parent) {
		int numActions = parent.numChildren;
		// The scan starts at a random index and wraps, so unused children are tried in random
		// rotation. With 4 actions and start 2, it checks 2, 3, 0, 1.
		int start = ThreadLocalRandom.current().nextInt(numActions);
		int idx = start;
		
		do {
			if (parent.nthChild(idx) == null) {
				return idx;
			} else {
				idx++;
				if (idx >= numActions)
					idx = 0;
			}
		} while (idx != start);
		throw new IllegalStateException("No unused child found!");
	}

	private static final void runSimulation(Searchable state) {
		state.evaluate();
	}

	private static final void backpropagate(Node node, Searchable state) {
		Node current = node;

		while (current != null) {
			// Every node on the path gets one visit, including a newly expanded leaf, so children
			// seen later by UCBChoice have at least one visit.
			current.visits++;
			current.sum += state.mcScore(current.scoreOwner);
			current = current.parent;
		}
	}

	private final static Node UCBChoice(Node parent) {
		//Choose child with highest upper bound. Exploitation + Exploration term.
		final int childCount = parent.numChildren;
		if (childCount == 1)
			return parent.nthChild(0); //No competition

		Node bestNode = null;
		double bestVal = Double.NEGATIVE_INFINITY;
		// For example, with 100 parent visits, 1.414*sqrt(ln 100) ≈ 3.035. A child with 10 visits
		// and sum 4 then scores 0.4 + 3.035/sqrt(10) ≈ 1.36.
		final double exploreMultiplier = c * Math.sqrt(Math.log(parent.visits));
		
		for(int i = 0; i < childCount; i++) {				
			Node ptr = parent.nthChild(i);
			final double exploit = (ptr.sum / (double)ptr.visits);
			final double explore = exploreMultiplier / Math.sqrt(ptr.visits);
			final double value = exploit + explore; 
			if(value> bestVal) {
				bestVal = value;
				bestNode = ptr;
			} else if (value == bestVal && ThreadLocalRandom.current().nextInt(childCount) == 0) {
				bestNode = ptr; //Choose randomly from best when tied values.
			}
		}
		
		return bestNode;
	}
	
	/**
	 * Simple name for toString().
	 */
	@Override
	public String toString() {
		return "UCT(external)";
	}

	@Override
	public boolean isCompatible(Searchable game) {
		return true;
	}
}
