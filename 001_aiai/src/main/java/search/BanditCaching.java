package search;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.FastMaths;

import java.util.EnumSet;

import search.book.Book;
import search.node.CachingNode;
import search.node.Node;
import search.util.Feedback;
import search.util.NodeHelper;
import search.util.NodeSorters;

/**
 * <p>
 * UCT search that caches the best and second best children of each node.
 * </p>
 */
@ClassDescription(desc = "Bandit Caching UCT") 
public class BanditCaching extends BaseSearch {
	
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
	
	/**
	 * Create a new root node for the search tree
	 */
	@Override
	void resetSearch(Domain domain) {
		// Sizes the root for every legal action from the current position; any tree built for an
		// earlier position is discarded.
		int n = domain.numActions();
		rootNode = newNode(domain.getOwner(), null, 0, n, domain);
		// Stays false until continueSearch runs, so a reset that is never followed by a search
		// reports no valid result.
		isSearchValid = false;
		domain.prepareForSearch();
	}


	/**
	 * {@inheritDoc}
	 * The search tree is built here.
	 */
    @Override
	protected String continueSearch(WorkerListener searchListener, Domain newDomain, Book endings) throws Exception {
    	// Works on a deep copy so the caller's domain is never changed by the search.
    	Domain domain = newDomain.deepCopy();
		int n = domain.numActions();
		listener = searchListener;

		feedback = new Feedback(listener, domain, rootNode, searchMaxIterations, searchMaxSeconds, getClass().getSimpleName());			

		// Mark search as valid
		isSearchValid = true;
		
		// With one legal move and shortcuts on, no iterations run and only a single root child is
		// created.
		if (n == 1 && allowShortcuts) {
			return singleActionChoice(domain);
		} 

		Node bestMove = buildTree(domain);
		
		// Ensure that something was returned
		if (bestMove==null){
			// Show what we have here and throw exception
			StringBuilder debugText = new StringBuilder();
			// The message lists every root child, printing "null" for any index that was never
			// expanded, so the failure shows the state of the tree.
			debugText.append(getClass().getSimpleName() + " did not find any viable moves with " + rootSelectionMode + ".");			
			for (int i=0; i<n; i++) {
				Node child = rootNode.nthChild(i);
				if (child==null){
					debugText.append(i + ": null\n");
				} else {
					debugText.append(child.toString() + "\n");
				}			
			}
			
			// Marked invalid before throwing so callers checking isSearchValid see the failure.
			isSearchValid = false;
			throw new UnsupportedOperationException(debugText.toString());
		}		

		// A child's n() is its action index in the parent, so it maps straight back to the
		// domain's action list.
		int bestMoveIndex = bestMove.n();
		return domain.actionDescription(bestMoveIndex);
	}

    /**
     * Factory method to create nodes.
     * @param owner Owning player
     * @param parent Parent node, null for root
     * @param index Child index
     * @param nChildren Number of children
     * @param state Domain - which may be reified after node creation
     * @return the new node
     */
	private static Node newNode(int owner, Node parent, int index, int nChildren, Domain state) {
		// The domain argument is not used here; it is kept so every node is created through one
		// factory call.
		return new CachingNode(owner, parent, index, nChildren);
	}

	/**
	 * Construct the main search tree
	 * @param domain
	 * @return the best move
	 * @throws Exception
	 */
	protected Node buildTree(Domain domain) throws Exception{
		
		// Set termination time for the search
		long start_at = System.currentTimeMillis();
		// Seconds are turned into milliseconds; 1.5 seconds gives start + 1500. A negative limit
		// is not read here because the loop condition checks it first.
		long stop_at = start_at + (long)(searchMaxSeconds*1000.0);

		// Reset search statistics
		stats.clear();

		// Search iteration counter
		int iterations = 0;

		// Notify game of start of search
		feedback.notifyStart();

		// Run iterations until a terminating condition is hit
		while((searchMaxIterations<0 || iterations<searchMaxIterations) &&
			  (searchMaxSeconds<0 || System.currentTimeMillis() <= stop_at))
		{
			try {

				//Copy of domain
				Domain domState = domain.deepCopy();
				// Each iteration reifies its own copy, so hidden or random state may turn out
				// differently every time.
				domState.reify();

				/*
				 * Selection phase - follow path to unexplored child via UCT selection If we hit a
				 * terminal node, return it, else return next unexplored node
				 */
				Node twig = descendTree(domState,rootNode);
				
				/*
				 * Expansion phase - return existing or create new node for the domain.
				 */
				Node leaf = expandTree(domState, twig);

				/*
				 * Simulation phase - run simulation(s) from the leaf node
				 */
				runSimulation(domState, leaf);

				/*
				 * Back-propagation phase - back propagate result via the parents
				 */
				backpropagate(leaf, domState);
				
				/* Notification stage */
				feedback.heartbeat(iterations, start_at);

				// Check stop flag
				if (listener!=null && listener.isStopRequested()) {
					// The iteration in progress has already been backpropagated, so stopping here
					// loses no work.
					break;
				}

				iterations++;

			} catch (Exception e) {
				// Include the current search failure in the updated exception
				throw new Exception("Error at iteration " + iterations, e);
			}

		}
		
		// Measured wall time, not the limit; with a stop request this can be shorter than
		// searchMaxSeconds.
		double seconds = (double) (System.currentTimeMillis() - start_at) / 1000.0;
		NodeHelper.fillStats(domain, rootNode, stats, iterations, seconds);
		
		/*
		 * Get best root node
		 */
		Node bestMove = rootChoice(domain);
		
		// Notify root player
		feedback.notifyEnd(bestMove, iterations, start_at);
		
		return bestMove;
	}

	/**
	 * Make a choice of root node.
	 * We will call the sorter function but we are only interested in the first one. 
	 * @return the first node of the sorted list
	 */
	private Node rootChoice(Domain domain) {
		final Node[] options = NodeSorters.sort(rootNode, domain, rootSelectionMode);
		stats.put("SortedNodeList", options);
		// Takes the first entry of the sorted list; if the root has no children this index throws.
		return options[0];
	}


	/**
	 * Descend tree until either a terminal node is reached or until an unexpanded node is found.
	 * @param domState
	 * @param node
	 * @return the node reached
	 */
	protected Node descendTree(Domain domState, Node node) {
		Node current = node;
		Node next;

		// Descends only through nodes whose children have all been visited; the first node with an
		// unvisited child, or a terminal state, ends the walk.
		while (current.allVisited() && !domState.isTerminal()) {

			// The cast requires every node in this tree to be a CachingNode, which newNode
			// guarantees.
			next = UCBChoice((CachingNode) current);
			
			// A null choice stops the descent at the current node, and expansion starts from
			// there.
			if (next == null) return current;
			
			current = next;
			
			// Apply nth moves as we go - taking child action number as parameter
			domState.applyNthAction(current.n());
		}	
		
		return current;
	}

	/**
	 * Expand tree by returning an unexplored child if it exists
	 * @param domState
	 * @param node
	 * @return the new child, or the node itself if the state is terminal
	 */
	protected Node expandTree(Domain domState, Node node) {
		Node child;

		//Stop expansion if we have got to a terminal node. 
		if (domState.isTerminal()) return node;

		// The owner is read before the move is applied, so the child records the player who made
		// the move into it.
		int moveIndex = node.newChildIndex();
		int childOwner = domState.getOwner();
		applyAction(domState, moveIndex);
		// numActions is read after the move, so the child is sized for the position that follows.
		child = newNode(childOwner, node, moveIndex, domState.numActions(), domState);
		node.addChild(child);
		return child;
	}

	/**
	 * Evaluate the domain state reached at the leaf node.
	 * @param domState
	 * @param node
	 */
	protected void runSimulation(Domain domState, Node node){
		// No playout is run; the state is scored where it stands.
		domState.evaluate();
	}

	/**
	 * Back-propagate the result
	 * @param node
	 * @param domState
	 */
	protected void backpropagate(Node node, Domain domState){
		for (Node ptr = node; ptr != null; ptr = ptr.parent()) {
			// Every ancestor up to the root gets the same evaluated state; each node's addResult
			// decides how to read it for its own owner.
			ptr.addResult(domState);
		}
    }

	/**
	 * Determine UCB choice.
	 * @param node
	 * @return the selected child
	 */
	protected Node UCBChoice(CachingNode node){
		// If we only have one, just return it.
		if (node.numActions() == 1) return node.nthChild(0);

		// If we already have a cached child, return it.
		Node shortCut = node.getCachedBestChild(expConst);
		// The cache is keyed on expConst; when it returns a child, the full UCB scan is skipped.
		if (shortCut != null) return shortCut;

		// The log term is computed once per parent and shared across all children.
		float exploreMultiplier = (float)FastMaths.intRootLog(node.visits()) * expConst;

		float best_value = Float.NEGATIVE_INFINITY;
		float second_best_value = Float.NEGATIVE_INFINITY;

		// Iterate through children and process them
		for(int i = 0; i < node.numActions(); i++) {
			Node ptr = node.nthChild(i);

			float exploit = ptr.meanValue();
			// Every child is read without a null check, which is only sound because descendTree
			// selects only nodes whose children have all been visited.
			float explore = FastMaths.intRootRecip(ptr.visits()) * exploreMultiplier;
			
			float value = exploit + explore;
			
			// Strict comparison keeps the lower index on a tie for best.
			if(value > best_value) {
				// The old best drops to second best, in both value and cached index: setBest moves
				// the old first choice into the second slot.
				second_best_value = best_value;
				best_value = value;
				node.setBest(i);
			} else if(value > second_best_value) {
				second_best_value = value;
				node.setSecondBest(i);
			}
		}

		// The best index is stored on the node by setBest, and this returns the child at that
		// index.
		return node.getBest();
	}
 
	@Override
	public EnumSet<SearchTypes> searchTypes() {
		return EnumSet.of(SearchTypes.MONTE_CARLO, SearchTypes.TREE);
	}

	@Override
	protected String displayName() {
		return "Bandit Caching";
	}

	/**
	 * Deal with situation where only one action available.
	 * @param domain
	 * @return description of the only action
	 */
	protected String singleActionChoice(Domain domain){
		if (!quietMode) {
			System.out.println("Move " + domain.historyCount() + ": returning only legal move, " + domain.actionDescription(0));
		}

		// Adds the only child by hand so the root is not empty and stats and pondering can find a
		// child at index 0.
		Node child = newNode(domain.getOwner(), rootNode, 0, 1, domain);
		rootNode.addChild(child);

		// Reset stats to show that we've made a move
		stats.clear();
		stats.put("Iterations", 1);
		stats.put("Seconds", (double)0.0);
		stats.put("Its/sec", (int)0);
		stats.put("SortedNodeList", rootNode.children());
		NodeHelper.fillStats(domain, rootNode, stats, 1, 0.0);

		return domain.actionDescription(0);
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
