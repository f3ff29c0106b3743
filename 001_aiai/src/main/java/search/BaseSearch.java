/*
 * Sets up a tree search from a parameter map and runs one move at a time for its subclasses.
 * search() first stops any pondering still running and rebuilds the tree when needed. On a random
 * turn it picks a weighted random action; otherwise it hands off to the subclass's continueSearch.
 * It then stores the predicted best reply in moveToPonder. ponder() later searches from the
 * position after that reply, setting isPondering and ponderListener so the next search() call can
 * stop it. Subclasses supply resetSearch, continueSearch and rootNode().
 */
package search;

import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.TurnType;
import aiai.core.utility.FastMaths;
import aiai.core.utility.json.JSONUtilities;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import search.book.Book;
import search.node.Node;
import search.node.SimpleNode;
import search.util.NodeHelper;
import search.util.NodeSorters;

/**
 * <p>Base class for search implementations.</p>
 * <p>
 * The {@link #init(Map)} and {@link #defaults()} methods handle the standard search params.
 * </p>
 */
public abstract class BaseSearch implements Search {

	/**
	 * Default exploration constant
	 */

	protected static final float DEFAULT_EXPLORATION_CONSTANT = (float) Math.sqrt(2.0);
	/**
	 * Exploration constant
	 */
	protected float expConst;
	/**
	 * Maximum search iterations per move
	 */
	protected int searchMaxIterations;
	/**
	 * Maximum search seconds per move
	 */
	protected double searchMaxSeconds;
	/**
	 * Suppress console output
	 */
	protected boolean quietMode = false;
	/**
	 * Whether to use zero sim mode for instances with only one action
	 */
	protected boolean allowShortcuts = false;
	/**
	 * Robust or Score
	 */
	protected String rootSelectionMode;

	protected int visitsBeforeExpansion;

	/**
	 * Whether pondering is disabled
	 */
	protected boolean ponderingDisabled = true;
	
	/**
	 * Returned by isSearchValid(). It stays false until a subclass's continueSearch marks the
	 * current search as valid.
	 */
	protected boolean isSearchValid = false;

	/*
	 * Stats
	 */
	protected Map<String, Object> stats = new HashMap<>();

	/**
	 * Perform initialisation of the search. Typically, we pick up the standard params used for most search types.
	 */
	@Override
	public void init(Map<String, Object> params) {
		//Pick up Json utilities for default type searches.
		Map<String, Object> defaults = defaults();
		// Each setting is looked up by key, with the map from defaults() passed as the fallback
		// source.
		quietMode = JSONUtilities.findBoolean(params, "quietMode", defaults);
		expConst = (float)JSONUtilities.findDouble(params, "explore", defaults);
		searchMaxIterations = JSONUtilities.findInt(params, "maxIterations", defaults);
		searchMaxSeconds = JSONUtilities.findDouble(params, "maxSearchSecs", defaults);
		// A negative limit means no limit in the subclass search loops, so with both negative only
		// a stop request ends the search. With the defaults (-1 iterations, 1.0 seconds) the
		// search is bounded by time.
		if (searchMaxIterations<=0 && searchMaxSeconds<=0){
			System.out.println("Search may not terminate!");
		}

		allowShortcuts = JSONUtilities.findBoolean(params, "shortcutMode", defaults);
		visitsBeforeExpansion = JSONUtilities.findInt(params, "visitsBeforeExpansion", defaults);
		rootSelectionMode = JSONUtilities.findString(params, "rootSelection", defaults);

		if (!quietMode) {
			System.out.println("Initialised with " + JSONUtilities.objectToString(params));
		}
	}

	@Override
	public Map<String, Object> defaults(){
		Map<String, Object> defaults = new HashMap<>();
		// Stored as a double because init reads it with findDouble and casts it back to float, so
		// the default matches DEFAULT_EXPLORATION_CONSTANT exactly and toString leaves it out.
		defaults.put("explore", (double)DEFAULT_EXPLORATION_CONSTANT);
		defaults.put("maxIterations", -1);
		defaults.put("maxSearchSecs", 1.0);
		defaults.put("quietMode", Boolean.FALSE);
		defaults.put("shortcutMode",Boolean.FALSE);
		defaults.put("rootSelection", "score");
		defaults.put("visitsBeforeExpansion", 1);
		return defaults;
	}

	protected void applyAction(Domain domState, int moveIndex){
		domState.applyNthAction(moveIndex);
	}

	@Override
	public Map<String, Object> stats(){
		return stats;
	}

	@Override
	public String toString() {
		StringBuilder params = new StringBuilder();
		// Only settings that differ from their defaults are listed, joined by ", ". For example,
		// rootSelection "robust" with 500 iterations and 1.0 seconds gives "Name
		// (rootSelection=robust, its=500, secs=" followed by the formatted seconds and ")".
		if (!"score".equals(rootSelectionMode)){
			params.append("rootSelection=").append(rootSelectionMode);
		}
		if (expConst!=DEFAULT_EXPLORATION_CONSTANT) {
			if (params.length()>0) params.append(", ");
			params.append("exp=").append(Definitions.twodp.format(expConst));
		}
		if (searchMaxIterations>0) {
			if (params.length()>0) params.append(", ");
			params.append("its=").append(searchMaxIterations);
		}
		if (searchMaxSeconds>0) {
			if (params.length()>0) params.append(", ");
			params.append("secs=").append(Definitions.twodp.format(searchMaxSeconds));
		}

		StringBuilder sb = new StringBuilder();
		sb.append(displayName());

		if (params.length()>0){
			sb.append(" (").append(params).append(")");
		}

		return sb.toString();
	}

	/**
	 * Pondering state: the child index predicted as the opponent's reply (-1 if none), and the
	 * listener of a ponder run that is still going.
	 */
	int moveToPonder = -1;
	boolean isPondering = false;
	WorkerListener ponderListener = null;

	@Override
	public final String search(WorkerListener listener, Domain domain, Book endings) throws Exception {
		// An ongoing ponder run is stopped first, because it works on the same search state this
		// call is about to reset or reuse.
		if (isPondering){
			ponderListener.stop();
		}

		//Recreate new root node if domain is new.
		boolean needToReset = ponderingDisabled || (domain.historyCount()==0) || (domain.getTurnType()== TurnType.RANDOM);
		// The tree is kept only if pondering is enabled, this is not the first move and the turn
		// is not random. ponderingDisabled defaults to true, so by default the tree is rebuilt on
		// every move.
		if (needToReset){
			resetSearch(domain);
		}

		String bestMove;
		if (domain.getTurnType() == TurnType.RANDOM){		
			// Random turns are resolved by sampling the domain's action weights, with no search.
			// randomActionChoice fills the stats so the move looks like a normal search result.
			final int bestMoveIndex = FastMaths.selectRandom(ThreadLocalRandom.current(), domain.randomActionWeights());
			bestMove = domain.actionDescription(bestMoveIndex);
			randomActionChoice(domain, bestMoveIndex, bestMove);
			if (!quietMode){
				System.out.println("Random move " + bestMoveIndex + ". " + bestMove + " selected");
			}
		} else {
			bestMove = continueSearch(listener, domain, endings);
		}

		/*
		 * Update move to ponder
		 */
		moveToPonder = -1;
		// The predicted reply is the best child by "score" under the chosen move's node.
		// moveToPonder stays -1 if the move is not found, there is no root, or that child was
		// never created.
		final int moveIndex = DomainUtils.actionIndex(domain, bestMove);
		if (moveIndex >= 0){
			final Node root = rootNode();
			if (root != null){
				Node n = root.nthChild(moveIndex);
				if (n != null){
					Domain domCopy = domain.deepCopy();
					domCopy.applyNthAction(moveIndex);
					final Node[] options = NodeSorters.sort(n, domCopy, "score");
					if (options != null && options.length > 0 && options[0] != null){
						moveToPonder = options[0].n();
					}	
				}
			}
		}
		
		return bestMove;
	}
	
	abstract void resetSearch(Domain domain) throws Exception;
	abstract protected String continueSearch(WorkerListener listener, Domain domain, Book endings) throws Exception;

	@Override
	public final void ponder(WorkerListener listener, Domain domain, Book endings, Node lastRoot, String lastMove) throws
			Exception {		
		// The tree is always rebuilt here. The search then runs from the position after the
		// predicted reply, but only if that index is valid for the current action count.
		resetSearch(domain);

		if (moveToPonder>=0 && moveToPonder<domain.numActions()){
			Domain dom = domain.deepCopy();
			dom.applyNthAction(moveToPonder);
			try{
				ponderListener = listener;
				isPondering = true;
				continueSearch(listener, dom, endings);
			} finally{
				isPondering = false;
				 ponderListener = null;
			}
		}
	}

	protected String displayName(){
		return getClass().getSimpleName();
	}

	@Override
	public boolean isSearchValid() {
		return isSearchValid;
	}
	
	/**
	 * Builds a one-level stub tree, with one childless node per action, used only for the stats.
	 * It is not stored in any subclass's root field.
	 */
	protected void randomActionChoice(Domain domain, int idx, String move){
		// Create dummy node - within is it's own tiny tree
		SimpleNode rootNode = new SimpleNode(domain.getOwner(), null, 0, domain.numActions());
		for (int i = 0; i < domain.numActions(); i++){
			rootNode.addChild(new SimpleNode(domain.getOwner(), rootNode, i, 0));
		}

		// Reset stats to show that we've made a move
		stats.clear();
		stats.put("Iterations", 1);
		stats.put("Seconds", (double)0.0);
		stats.put("Its/sec", (int)0);
		stats.put("SortedNodeList", rootNode.children());
		NodeHelper.fillStats(domain, rootNode, stats, 1, 0.0);
	}
}
