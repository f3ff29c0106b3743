/*
 * Picks a move by running a GUCT search and, for heuristic domains, an alpha-beta search in
 * parallel on separate copies of the position, then letting an ordered list of node strategies
 * decide which result to use. Chance turns bypass the searches and draw a weighted random action.
 * init must run before search or ponder because it builds the searches array both depend on, and
 * ponder simply forwards to each sub-search. After search returns, rootNode and stats hold
 * whatever the winning strategy produced, and the endgame book, when given, feeds a candidate move
 * into that decision.
 */
package search;

import aiai.core.domain.Domain;
import aiai.core.domain.TurnType;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.FastMaths;
import aiai.core.utility.json.JSONUtilities;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import search.book.Book;
import search.hybrid.NodeStrategy;
import search.hybrid.SearchTask;
import search.node.Node;
import search.util.NodeHelper;

@ClassDescription(desc="Hybrid(GUCT/αβ/Opening and endgame libraries)")
public class Hybrid implements Search {

	/**
	 * Slots in searches; alpha-beta must stay last because non-heuristic domains run only the
	 * first searches.length-1 entries.
	 */
	private static final int GUCT_IDX = 0,AB_IDX=1;
	public static final String IS_LOW_MEMORY = "lowMemory";
	
	private Node rootNode;
	
	private boolean quietMode = true;
	private Map<String, Object> stats = new HashMap<>();
	private Random rand = new Random();
	/**
	 * Daemon worker threads do not keep the JVM alive if a search is left running; shutdownNow in
	 * search interrupts them after every decision.
	 */
	private static final ThreadFactory threadFactory = new ThreadFactory(){
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r);
			t.setDaemon(true);
			t.setName("Hybrid");
			t.setPriority(Thread.NORM_PRIORITY+1);  //Elevated priority for the search workers
			return t;
		}
	};

	boolean debug = false;
	public Search[] searches;
	protected CountDownLatch latch;
	/**
	 * Becomes true once the sub-searches have finished on a non-random turn; chance turns leave it
	 * unchanged.
	 */
	private boolean isSearchValid; // default to false
	

	@Override
	public void init(Map<String, Object> params) {
		searches = new Search[2];
		searches[GUCT_IDX] = new GUCT();
		searches[GUCT_IDX].init(params);

		// lowMemory swaps in MobileAlphaBeta for the alpha-beta slot; both sub-searches receive
		// the same params map.
		boolean useMobile = JSONUtilities.findBoolean(params, IS_LOW_MEMORY, false);
		if (useMobile)
		    System.out.println("Hybrid is switching to low-memory mode");
		searches[AB_IDX] = (useMobile) ? new MobileAlphaBeta() : new AlphaBeta();
		searches[AB_IDX].init(params);
	}

	// Strategies for choosing the move, tried in this order
	private static final NodeStrategy[] strategies = new NodeStrategy[]{
		NodeStrategy.ONLY_MOVE,
		NodeStrategy.SOLVED_AB_WIN,
		NodeStrategy.SOLVED_GUCT,
		NodeStrategy.SOLVED_AB_LOSS,
		NodeStrategy.ENDGAME,
		NodeStrategy.AB,
		NodeStrategy.GUCT,
    NodeStrategy.RANDOM  // always leave this at the end. 
	};

	@Override
	public void ponder(WorkerListener ponderListener, Domain domain, Book endings, search.node.Node lastRoot, String lastMove) throws Exception {
		for (int sidx=0; sidx<searches.length; sidx++) {
			searches[sidx].ponder(ponderListener, domain, endings, lastRoot, lastMove);
		}
	}

	@Override
	public String search(WorkerListener searchListener, Domain newDomain, Book endings) throws Exception {
	  
		// Chance turns draw an action with the domain's weights; no threads are started and
		// rootNode keeps its previous value.
		if (newDomain.getTurnType() == TurnType.RANDOM) {
			int idx = FastMaths.selectRandom(rand, newDomain.randomActionWeights());
			String move = newDomain.actionDescription(idx);
			NodeHelper.randomActionChoice(stats, newDomain, idx, move);
			return move;
		} else {
			// E.g. with searches.length 2, numSearches is 2 for heuristic domains and 1 otherwise,
			// and the latch counts the same number of tasks.
			int numSearches = (newDomain.isHeuristic()) ? searches.length : searches.length-1; //Exclude the alpha-beta search for non-heuristic domains.
			latch = new CountDownLatch(numSearches);
		
			ExecutorService exec = Executors.newFixedThreadPool(numSearches, threadFactory);
				try {
					List<Callable<String>> tasks = new ArrayList<>();
					for (int sidx=0; sidx<numSearches; sidx++) {
						Search s = searches[sidx];
						// Each task gets its own deep copy so the parallel searches never share a
						// mutable domain.
						tasks.add(new SearchTask(s, searchListener, latch, newDomain.deepCopy(), endings));
					}
					// invokeAll blocks until every task has finished, so results are complete
					// before any strategy examines them.
					List<Future<String>> results = exec.invokeAll(tasks);
					
					// -1 stands for no book; otherwise the book's move for the current position is
					// handed to every strategy.
					int endgameMove = (endings==null) ? -1 : endings.getBestMoveFromPosition(newDomain.deepCopy());
					
					isSearchValid = true;
					
					latch.await();
					
					//Now decide on which search we want to use for selecting the move
					for (NodeStrategy ns : strategies) {

						// Whatever a strategy does to its copy cannot affect the copy given to the
						// next strategy.
						Domain copy = newDomain.deepCopy();  // fresh copy for each strategy
						// The first strategy whose check passes supplies stats, move index and
						// root; later strategies are not consulted.
						if (ns.doesStrategyApply(copy, searches, results, endings, endgameMove)) {
							stats = ns.stats(copy, searches, results, endings, endgameMove);
							int bestIdx = ns.bestMoveIndex(copy, searches, results, endings, endgameMove);
							rootNode = ns.getRoot(copy, searches, results, endings, endgameMove);
							String description = copy.actionDescription(bestIdx);
							if (!quietMode) System.out.println("Hybrid strategy " + ns + " successful.  Selected move #" + bestIdx + " (" + description + ")");
							if (searchListener != null) searchListener.endWork("Hybrid selected " + ns + ": " + description);
							return description; // If we find a successful strategy, return the best move.
						}
					}

				throw new IllegalStateException("Unreachable code - the RANDOM strategy should always return before this point");
				}
				finally {
				    // Runs on every exit path, including exceptions, so no pool threads outlive
				    // the call.
				    exec.shutdownNow();
				}
		}		
	}

	@Override
	public Map<String, Object> defaults() {
		Map<String, Object> defaults = new HashMap<>();
		// The later putAll wins, so on a shared key the AlphaBeta default replaces the GUCT one.
		defaults.putAll(new GUCT().defaults());
		defaults.putAll(new AlphaBeta().defaults());
		return defaults;
	}

	@Override
	public String toString() {
		return "Hybrid(GUCT/αβ/Opening and endgame libraries)";
	}

	@Override
	public EnumSet<SearchTypes> searchTypes() {
		return EnumSet.of(SearchTypes.TREE,SearchTypes.MONTE_CARLO,SearchTypes.ALGORITHMIC,SearchTypes.HEURISTIC,SearchTypes.RANDOM_AWARE, SearchTypes.META);
	}

	@Override
	public Node rootNode() {
		return rootNode;
	}

	@Override
	public Map<String, Object> stats() {
		return stats;
	}

	@Override
	public boolean isSearchValid() {
		return isSearchValid;
	}

	@Override
  public boolean isCompatible(Domain game) { return true; }

}
