package solvaza;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import search.ExternalSearchV1;
import search.Searchable;
import search.WorkerListener;

/**
 * Each search() call clears the transposition table and reuses the per-instance history arrays, so
 * one instance must not run two searches at once.
 */
public class MCTTS implements ExternalSearchV1 {
	/* A simple MCTS strategy using transposition tables.
	 * The expand/rollout part does not really do anything;
	 * the evaluate function in the domain does all the real work.
	 */


	private final static double c = Math.sqrt(2);

	public static class Node {
		/**
		 * Accumulates mcScore values seen from the owner of the state that led here. The value of
		 * a move is sum / visits.
		 */
		public int sum; // we could let this be floats for the avals.
		public int visits;
		/**
		 * Counts children handed out by getNewChild. It is set to Integer.MAX_VALUE once no unseen
		 * child remains, which forces UCB descent from then on.
		 */
		public int childrenVisited;

	}

	/**
	 * Keyed by state hash, so different paths that reach the same state share one node. A child is
	 * found as parentHash ^ relativeActionHash(i).
	 */
	final Map<Long, Node> transpositions = new HashMap<Long, Node>(); 

	// save some garbage by storing the game history we traverse down (descend).
	// 100 is just some number we should never hit.
	final private static int MAX_TREE_DEPTH = 100; 
	/**
	 * Per-iteration path of state hashes and their owners, used by backpropagate. Descent and
	 * expansion stop once the path holds MAX_TREE_DEPTH positions.
	 */
	final long[] hashHistory = new long[MAX_TREE_DEPTH];
	final int[] owners = new int[MAX_TREE_DEPTH];
    
	int depthCount = 0;

	@Override
	public int search(WorkerListener listener, 
			Map<String, Object> parameters,
			Searchable game) {

		Searchable g = game.deepCopy();
		final int n = g.numActions();

		transpositions.clear();

		final Number duration = (Number) parameters.get("searchDuration(s)");

		final long searchTime;
		if (duration == null) { 
			searchTime = 1000;
		} else {
			// The parameter is in seconds. For example, 2.5 s gives 2500 ms. A missing parameter
			// gives 1000 ms.
			searchTime = (long) (duration.doubleValue() * 1000);
		}


		final long start_at = System.currentTimeMillis();
		long stop_at = start_at + searchTime;
		
		if (listener != null) {
			listener.startWork((int) searchTime);
		}
		int iterations = 0;

		// At least one iteration runs unless the duration is zero or negative. Stopping is checked
		// only between whole iterations.
		while(System.currentTimeMillis() <= stop_at) {
			Searchable state = game.deepCopy(); 
			state.reify();
			depthCount = 0;
			// The root is recorded as entry 0 so that backpropagate also updates the root's
			// visits. UCBChoice needs those visits for its log term.
			owners[depthCount] = state.getOwner();
			hashHistory[depthCount++] = state.hash();

			descendTree(state);
			expandTree(state); 

			runSimulation(state);

			backpropagate(state);
			
			iterations++;

			// Reports progress only every 64 iterations to keep listener overhead out of the loop.
			if ((iterations & 63) == 0) {
				if (listener != null) {
					listener.reportProgress((int) (stop_at - System.currentTimeMillis()));
				}
			}
	
			if (listener != null) {
				if (listener.isStopRequested())
					break;
			}
		} 

		int bestMove = -1; 
		double bestVal = Double.NEGATIVE_INFINITY;
		for (int i=0;i < n;i++) {
			// getOrCreateNode never returns null, so the null check never fires. Children that
			// were never visited are skipped by the visits check.
			final Node node = getOrCreateNode(game.hash() ^ game.relativeActionHash(i));

			if (node == null || node.visits == 0) continue;

			final double value = (double) node.sum / (double) node.visits;
			if (value > bestVal) {
				bestVal = value;
				bestMove = i;
			} else if (value == bestVal) {
				// equality can happen with terminal nodes
				if (ThreadLocalRandom.current().nextInt(n) == 0)
					bestMove = i;
			}
		}

		// Stays -1 if no root child was visited during the time budget.
		return bestMove;
	}

	/** 
	 * @param hash the game state hash to search transposition table for (or create new node if need be)
	 * @return an up-to-date node according to the game state hash. note this function can be called before any visits/sums are initialized on the node.
	 */
	private Node getOrCreateNode(long hash) {
		final Long hashKey = Long.valueOf(hash);
		Node node = transpositions.get(hashKey);
		if (node == null) {
			node = new Node();
			transpositions.put(hashKey, node);
		}
		return node;
	}


	/**
	 * descends the MCTTS tree according to the UCB formula
	 * @param state
	 */
	private void descendTree(Searchable state) {
		Node current = getOrCreateNode(state.hash());
		// Descends only while every child has been expanded. Otherwise expandTree adds a new child
		// at this node.
		while (current.childrenVisited >= state.numActions() && !state.isTerminal()
				&& depthCount < MAX_TREE_DEPTH) { // keep descending while all children of this node have been expanded
			final int next = UCBChoice(state);
			if (next == -1) break;

			applyAction(state, next);
			current = getOrCreateNode(state.hash());
		}
	}

	/**
	 * Applies the selected action to the game state.
	 * It applies the action to the /current/ state (and thus has side effects)
	 * It increments the depthCount and sets the hashHistory and owners (which correspond to the same node previously visited) to the correct values 
	 * @param state
	 * @param next
	 */
	private void applyAction(Searchable state, final int next) {
		// The owner is saved before the move, so each recorded hash is scored for the player who
		// made the move into that state.
		owners[depthCount] = state.getOwner();
		state.applyNthAction(next);
		hashHistory[depthCount++] = state.hash();
	}

	/** 
	 * Expands one new child of the state, if the state is not terminal and such a child exists.
	 * @param state
	 */
	private void expandTree(Searchable state) {
		if (state.isTerminal() || depthCount >= MAX_TREE_DEPTH) { return; }

		final int moveIndex = getNewChild(state);
		if (moveIndex == -1) { return; }

		applyAction(state, moveIndex);
	}

	/** 
	 * @param state
	 * @return the index of a new to the tree child.  This can be a bit expensive in the sense that we must know this is a new child, and not an existing one. 
	 */
	private final int getNewChild(Searchable state) {
		
		final int N = state.numActions();
		// Starts at a random index so expansion order is not biased toward low action indices. N
		// must be positive, or nextInt throws.
		final int start = ThreadLocalRandom.current().nextInt(N);
		int idx = start;
		// Walks forward cyclically from start until it finds a child hash that is not yet in the
		// table.
		for (Long key=Long.valueOf(state.hash() ^ state.relativeActionHash(idx));transpositions.containsKey(key);key=Long.valueOf(state.hash() ^ state.relativeActionHash(idx))) {
			if (++idx >= N) idx = 0;
			if (idx == start) { // at this point, we have tried all children, and found nothing. So, we should stop looking. Revoke this part of the tree from our search. 
				// Marks the node as fully expanded so descendTree will always pass through it by
				// UCB.
				getOrCreateNode(state.hash()).childrenVisited = Integer.MAX_VALUE;
				return -1;
			}
		}
		getOrCreateNode(state.hash()).childrenVisited++; 
		return idx;
	}

	private final static void runSimulation(Searchable state) {
		// no random playout: the domain's evaluation function stands in for the simulation
		state.evaluate();
	}

	/**
	 * 
	 * @param endState
	 */
	private void backpropagate(Searchable endState) {
		// Every node on the path, root included, gets one visit and the score from its mover's
		// perspective.
		for (int hidx=0;hidx < depthCount;hidx++) {
			final Node node = getOrCreateNode(hashHistory[hidx]);
			node.visits++;
			node.sum += endState.mcScore(owners[hidx]);
		}
	}

	private final int UCBChoice(Searchable state) {
		final int childCount = state.numActions();
		if (childCount == 1) { return 0; }

		final Node parent = getOrCreateNode(state.hash());

		// The parent visits are at least 1 whenever descent reaches here, because expansion
		// happens only after the node has been backpropagated.
		final double logParentVisits = Math.log(parent.visits);

		int best=-1;
		double bestVal=Double.NEGATIVE_INFINITY;

		// Only the moves in this order are considered. owners[0] is the root's owner.
		final int[] order = state.recommendedMoveOrder(owners[0], -1, -1, parent.visits);
		for (int mv:order) {
			final Node node = getOrCreateNode(state.hash() ^ state.relativeActionHash(mv));

			// Every child here has been expanded and backpropagated, so visits is non-zero and the
			// division is defined.
			final double exploit = (double) node.sum / (double) node.visits;
			final double explore = c * Math.sqrt(logParentVisits / (double) node.visits);
						
			final double value = exploit + explore;
			if (value > bestVal) {
				bestVal = value;
				best = mv;
			} 

		}
		return best;
	}

	@Override
	public boolean isCompatible(Searchable game) {
		return true;
	}

	@Override
	public String toString() {
		return "Monte Carlo Transposition Table Search";
	}

}
