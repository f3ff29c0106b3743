/*
 * Runs MCTS without an explicit tree: visit counts and score sums live in a hash table keyed by
 * Zobrist hashes, which is why isCompatible requires Zobrist support. Each iteration descends by
 * UCB through positions whose actions all have table entries, expands one untried action, scores
 * the resulting position with a single evaluate call, and backpropagates along the hashes recorded
 * on the way down. hashHistory, owners and depthCount are shared by these steps and reset at the
 * start of each iteration. The move returned is the root action with the best mean score; the
 * SimpleNode root serves feedback and stats.
 */
package search;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.FastMaths;
import aiai.core.utility.json.JSONUtilities;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import search.book.Book;
import search.node.SimpleNode;
import search.util.Feedback;
import search.util.NodeHelper;

/**
 * Treeless MCTS.
 */
@ClassDescription(desc="Treeless MCTS.")
public class MCTTS implements Search {

    /**
     * Statistics for one position: score sum and visit count, mean cached for UCB, and
     * childrenVisited counting expansions, set to Integer.MAX_VALUE once every action has an
     * entry.
     */
    static class Node {
    	public int sum, visits;
    	public double mean;
    	public int childrenVisited;
    }

    private static final int MAX_TREE_DEPTH = 100;
    private final Map<Long, Node> transpositions = new HashMap<>();
    /**
     * Position hashes on the current path with the root at index 0; owners[d] is the player who
     * moved into hashHistory[d], and the root owner at index 0.
     */
    private final long[] hashHistory = new long[MAX_TREE_DEPTH];
    private final int[] owners = new int[MAX_TREE_DEPTH];
    private int depthCount = 0;
    
    private float expConst;
    private int searchMaxIterations;
    private double searchMaxSeconds;
	private boolean quietMode = false;
	private boolean allowShortcuts = false;
	
	private Map<String, Object> stats = new HashMap<>();
	private SimpleNode rootNode;
    private Feedback feedback;
    WorkerListener listener;  // Store a reference to the WorkerListener
    
	@Override
	public String search(WorkerListener searchListener, Domain newDomain, Book endings) {
		final Domain game = newDomain.deepCopy();
		int n = game.numActions();
		rootNode = newNode(game.getOwner(), null, 0, n, game);
		game.prepareForSearch();

        // The table is rebuilt for every search.
        transpositions.clear();
        
		feedback = new Feedback(searchListener, game, rootNode, searchMaxIterations, searchMaxSeconds, this.getClass().getSimpleName());
        listener = searchListener;
		
    	if (n==1 && allowShortcuts) return singleActionChoice(game);
    	
		feedback.notifyStart();
		long startTime = System.currentTimeMillis();
		long endTime = startTime + (long)(searchMaxSeconds * 1000);
		stats.clear();
        int iterations = 0;
        
		// A negative limit disables the matching cap.
		while ((searchMaxIterations<0 || iterations<searchMaxIterations)
			&& (searchMaxSeconds < 0 || System.currentTimeMillis() <= endTime))
		{
        Searchable state = game.deepCopy();
        state.reify();
        depthCount = 0;
        // Depth 0 is the root, so the root entry also gets a visit and score in backpropagate.
        owners[depthCount] = state.getOwner();
        hashHistory[depthCount++] = state.hash();
        descendTree(state);
        expandTree(state);
        runSimulation(state);
        backpropagate(state);
            
            ++iterations;
            // Every 64 iterations the remaining milliseconds are reported.
            if ((iterations & 63) == 0 && listener != null) {
                listener.reportProgress((int) (endTime - System.currentTimeMillis()));
            }
            if (listener != null && listener.isStopRequested()) {
                break;
            }
        }
        
        int bestMove = -1;
        double bestVal = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < n; ++i) {
            // A child's entry is found by XORing the root hash with the action's relative hash,
            // which is expected to equal the hash the position reports after that action.
            Node node = getOrCreateNode(game.hash() ^ game.relativeActionHash(i));
            if (node==null || node.visits == 0) continue;
            double value = (double)node.sum / (double)node.visits;
            
            if (value > bestVal) {
                bestVal = value;
                bestMove = i;
            } else if (value == bestVal) {
            	// A tie replaces the current pick with probability 1/n; if no child was visited,
            	// bestMove stays -1.
            	if (ThreadLocalRandom.current().nextInt(n)==0) {
            		bestMove = i;
            	}
            }
        }
        NodeHelper.fillStats(game, rootNode, stats, iterations, (System.currentTimeMillis()-startTime)/1000.0);
        
		return game.actionDescription(bestMove);
	}

    /**
     * Any lookup creates a missing entry, so reading a position's statistics also adds it to the
     * table.
     */
    private Node getOrCreateNode(long hash) {
        // boxed once so the same key is used for lookup and insertion
        Long hashKey = hash;
	    Node node = transpositions.get(hashKey);
        if (node == null) {
            node = new Node();
            transpositions.put(hashKey, node);
        }
        return node;
    }
    
    private void descendTree(Searchable state) {
      // Descent continues only while the position is fully expanded, non-terminal and under
      // MAX_TREE_DEPTH, which keeps writes to hashHistory in bounds.
      for (Node current = getOrCreateNode(state.hash());
          current.childrenVisited >= state.numActions() && !state.isTerminal()
              && depthCount < MAX_TREE_DEPTH;
          current = getOrCreateNode(state.hash())) {
        int next = UCBChoice(state);
        if (next == -1) return;
        applyAction(state, next);
      }
    }
    /**
     * The owner is stored before the move and the hash after it, so each path entry pairs a
     * position with the player who chose it.
     */
    private void applyAction(Searchable state, int next) {
	    owners[depthCount] = state.getOwner();
        state.applyNthAction(next);
        hashHistory[depthCount++] = state.hash();    
    }
    
    // applies one untried action from a non-terminal state, if any remains
    private void expandTree(Searchable state){
      if (state.isTerminal() || depthCount >= MAX_TREE_DEPTH) return;
      int moveIndex = getNewChild(state);
      if (moveIndex == -1) return;
      applyAction(state, moveIndex);
    }
        
    // finds an action, starting from a random index, whose child is not yet in the table;
    // marks the node as fully expanded and returns -1 when there is none
    private final int getNewChild(Searchable state) {
      final int numActions = state.numActions();
      // E.g. with 4 actions and start 2, candidates are checked in the order 2, 3, 0, 1.
      final int start = ThreadLocalRandom.current().nextInt(numActions);
      int idx = start;

      Long key = state.hash() ^ state.relativeActionHash(idx);
      while (transpositions.containsKey(key)) {
        if (++idx >= numActions) idx = 0;
        if (idx == start) {
          // Saturating the count lets descendTree treat the node as fully expanded even when
          // childrenVisited fell short of numActions because child entries already existed.
          getOrCreateNode(state.hash()).childrenVisited = Integer.MAX_VALUE;
          return -1;
        }
        key = state.hash() ^ state.relativeActionHash(idx);
      }
      // Each successful expansion raises the count that descendTree compares with numActions.
      getOrCreateNode(state.hash()).childrenVisited++;
      return idx;
    }

    private final static void runSimulation(Searchable state) {
        // No playout is played; the score comes from evaluating the expanded position.
        state.evaluate();
    }

    private void backpropagate(Searchable endState) {
        for (int hidx = 0; hidx < depthCount; ++hidx) {
        	Node node = getOrCreateNode(hashHistory[hidx]);
            ++node.visits;
            // Each entry on the path takes the score of the player who moved into it, so means are
            // from the chooser's point of view.
            node.sum += endState.mcScore(owners[hidx]);
        	node.mean = ((double)node.sum) / ((double)node.visits);
        }
    }
    
    private final int UCBChoice(Searchable state) {
      int childCount = state.numActions();
        // A single action is returned without touching the table.
        if (childCount == 1) return 0;
    	Node parent = getOrCreateNode(state.hash());
        // The exploration factor depends only on the parent's visits and is shared by all
        // children; each child scales it by a FastMaths function of its own visit count.
        float exploreMultiplier = FastMaths.intRootLog(parent.visits) * expConst;
        int best = -1;
        double bestVal = Double.NEGATIVE_INFINITY;
        // Strict comparison keeps the earliest move in the recommended order on ties; the order is
        // requested for the root owner.
        for (int mv : state.recommendedMoveOrder(owners[0], -1, -1, parent.visits)) {
	    Node node = getOrCreateNode(state.hash() ^ state.relativeActionHash(mv));
	    double exploit = node.mean;
	    double explore = exploreMultiplier * FastMaths.intRootRecip(node.visits);
            double value = exploit + explore;
            if (value > bestVal) {
                bestVal = value;
                best = mv;
            }
        }
        return best;
    }
    
    private static SimpleNode newNode(int owner, SimpleNode parent, int index, int nChildren, Domain state) {
		return new SimpleNode(owner, parent, index, nChildren);
	}
	
	/**
	 * Called only with shortcutMode on and exactly one legal action; builds a one-child root so
	 * rootNode and stats look like those of a normal search.
	 */
	private String singleActionChoice(Domain domain) {
		if (!quietMode) System.out.println("Move " + domain.historyCount() + ": returning only legal move, " + domain.actionDescription(0));
		SimpleNode child = newNode(domain.getOwner(), rootNode, 0, 1, domain);
		rootNode.addChild(child);
		stats.clear();
		stats.put("Iterations", 1);
		stats.put("Seconds", 0.0);
		stats.put("Its/sec", 0);
		stats.put("SortedNodeList", rootNode.children());
        NodeHelper.fillStats(domain, rootNode, stats, 1, 0.0);
		return domain.actionDescription(0);
	}
	
	@Override
	public SimpleNode rootNode() {
		return rootNode;
	}
	
	@Override
	public EnumSet<SearchTypes> searchTypes() {
		return EnumSet.of(SearchTypes.MONTE_CARLO, SearchTypes.TREE, SearchTypes.EXPERIMENTAL);
	}

	@Override
	public boolean isSearchValid() {
		return true;
	}

	@Override
	public Map<String, Object> stats() {
		return stats;
	}

	@Override
	public void init(Map<String, Object> params) {
		Map<String, Object> defaults = defaults();
		
		quietMode = JSONUtilities.findBoolean(params, "quietMode", defaults);
		expConst = (float)JSONUtilities.findDouble(params, "explore", defaults);
		searchMaxIterations = JSONUtilities.findInt(params, "maxIterations", defaults);
		searchMaxSeconds = (float)JSONUtilities.findDouble(params, "maxSearchSecs", defaults);
		if (searchMaxIterations<=0 && searchMaxSeconds <= 0){
			System.out.println("Search may not terminate!");
		}
		allowShortcuts = JSONUtilities.findBoolean(params, "shortcutMode", defaults);
	}

	@Override
	public Map<String, Object> defaults() {
		Map<String,Object> defaults = new HashMap<>();
		defaults.put("explore", Math.sqrt(2.0));
		defaults.put("maxIterations", -1);
		defaults.put("maxSearchSecs", 1.0);
		defaults.put("quietMode", false);
		defaults.put("shortcutMode", false);
		defaults.put("rootSelection", "score");
		return defaults;
	}

	@Override
  public boolean isCompatible(Domain game) { return game.supportsZobristHashing(); }

	@Override
	public void ponder(WorkerListener searchListener, Domain domain, Book endings, search.node.Node lastRoot, String lastMove) {
	}

}
