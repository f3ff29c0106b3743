package search.parallel;

import aiai.core.Definitions;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.json.JSONUtilities;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import search.MinimaxBase;
import search.SearchTypes;
import search.WorkerListener;
import search.book.Book;
import search.node.AlphaBetaNode;
import search.node.Node;
import search.util.Formatting;
import search.util.NodeHelper;
import search.util.NodeSorters;

/**
 * Parallel instances of AB, coordinated with a shared hash table
 * 
 */
@ClassDescription(desc="||el\u03b1\u03b2")
public class ParallelAB extends MinimaxBase {
	public long startT;
	public long stopT;
	
	public List<int[]> pvHistory;
		
	protected int tableSize = 24;							///hash table bits
	protected static final int MOVE_TABLE_SIZE = 16;		///move history bits
	
	///Principal variation, as a list of indexes of actions
	protected int[] pv;		
	
	private ParallelSearchContext searchContext;
	
	///Depth we last completed a 100% cleared search to
	private int completedDepth = 0;
	
	///Number of threads to use
	private int numThreads = 2;		
	
	/**
	 * Resets the search state and configuration for a new search
	 * 
	 * @param domain must be non-null
	 */
	@Override
	protected void resetSearch(MinimaxGame domain)
	{
		setSearchFlags(domain.config());
		// One count per worker; startParallelSearch blocks on this latch until every worker has
		// counted down.
		CountDownLatch latch = new CountDownLatch(this.numThreads);
		this.searchContext = new ParallelSearchContext(latch, domain, tableSize);
		
		activePlayer = domain.getOwner();
		iterations = 0;
		pv=null;
		pvHistory = new ArrayList<int[]>();
		isSearchValid = false;
		domain.prepareForSearch();
	}
	
	@Override
	protected String continueSearch(WorkerListener searchListener, MinimaxGame newDomain, Book endings)
			throws Exception {
		// Searched on a private copy so the caller's game is not changed by workers applying
		// moves.
		MinimaxGame domain = newDomain.deepCopy();
		int n = domain.numActions();		
		listener=searchListener;

		isSearchValid = false;
		startT = System.currentTimeMillis();
		stopT = startT + (long)(searchMaxSeconds*1000.0);

		stats.clear();
		
		// special case as no choice here anyway
		if (n == 1)
			return singleActionChoice(domain);
		
		if (listener != null)
			listener.startWork(1000);
		
		startParallelSearch(domain);	///Do search, will generate rootNode and a pv
		
		Node bestNode = null;
		// pv[0] is the index of the root move to play.
		if (pv != null && pv.length>0)
			bestNode = rootNode.nthChild(pv[0]);
		if (bestNode!=null) {	///Our search is done
			String bestMoveLabel = domain.actionDescription(bestNode.n());
			if (listener != null)
				listener.endWork("Selected move "+bestMoveLabel+
						", depth="+pv.length+
							", "+Definitions.nodp.format(iterations/((System.currentTimeMillis()-startT)/1000.0))+"its/s");
	
			Node[] options = NodeSorters.abSort(rootNode , bestNode, domain.getOwner());
			stats.put("SortedNodeList", options);
			NodeHelper.fillStats(domain, rootNode, stats, iterations, (System.currentTimeMillis()-startT)/1000.0);
			stats.put("Depth", completedDepth);
			stats.put("PV",pv);
			isSearchValid = true;

			return bestMoveLabel;
		}
		Formatting.debugDomain(domain);
		// Fallback when no best child exists: a random legal action so a move is still returned.
		return domain.actionDescription(rand.nextInt(domain.numActions()));		
	}

	/** Starts the worker threads and waits until all of them have finished
	 * @param domain - domain to search from
	 * @throws Exception 
	 */
	protected void startParallelSearch(MinimaxGame domain) throws Exception {
		ParallelABWorker[] workers = new ParallelABWorker[numThreads];
		for (int i=0; i<numThreads; i++) 
			workers[i] = new ParallelABWorker(this, searchContext, i==0 ? listener : null, "AB#"+i, quietMode);
		
		for (int i=0; i<numThreads; i++) {
			if (!quietMode)
				System.out.println("Starting AB#"+i);

			ParallelABWorker thisWorker = workers[i];
			Thread t = new Thread (() -> {
				try {
					// Each thread gets its own copy of the domain because workers apply moves to
					// the state they search.
					thisWorker.startNegamax(domain.deepCopy());
				} catch (Exception e) {
					e.printStackTrace();
				}
			});				
			// Daemon threads do not keep the JVM alive if the program exits while a search is
			// still running.
			t.setDaemon(true);
			t.start();
		}		
		
		// Workers count down in a finally block, so this returns even when a worker fails or times
		// out.
		searchContext.latch.await();
		pv = searchContext.principalVariation(domain.deepCopy());
		rootNode = searchContext.getRootNode();
		// The context depth is the pass being worked on, so the last completed one is one less.
		completedDepth = searchContext.depth-1;
		iterations = 0;
		int restarts = 0;
		for (ParallelABWorker worker : workers) {
			iterations+=worker.iterations;
			restarts += worker.restartCount;
		}
		
		if (!quietMode)
			System.out.println("Restarts = "+restarts);
		System.out.println(searchContext.reportEfficiency());

	}
	
	@Override
	public void init( Map<String, Object> params) {
		super.init( params);
		setSearchFlags(params);
	}

	/** Pull out class specific search config parameters
	 * @param params
	 */
	private void setSearchFlags( Object params)
	{
		numThreads = JSONUtilities.findInt(params, "searchThreadCount", defaults());
		tableSize = JSONUtilities.findInt(params, "hashTableSize", defaults());
	}	
	

	@Override
	public Map<String, Object> defaults() {
		Map<String, Object> defaults = super.defaults();
		defaults.put("searchThreadCount", numThreads);
		defaults.put("hashTableSize", tableSize);
		return defaults;
	}
	
	/** Returns a string of flag modifiers for our search space search, useful for caching, 
	 * output strings and other unique calculation marker requirements
	 * @return
	 */
	protected String getFlags() {
		StringBuilder sb = new StringBuilder();
		sb.append(numThreads);
		return sb.toString();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("||el\u03b1\u03b2 + ");
		sb.append(getFlags());
		sb.append(" (");
		if (maxDepth>0)
			sb.append("depth=").append(maxDepth);
		if (searchMaxSeconds>0) {
			if (maxDepth>0)
				sb.append(", ");
			sb.append("t=").append(Definitions.twodp.format(searchMaxSeconds)).append("s");
		}
		sb.append(")");
		return sb.toString();
	}
	
	protected String singleActionChoice(MinimaxGame domain) {
		if (!quietMode)
			System.out.println("Move "+domain.historyCount()+": returning only legal move, "+domain.actionDescription(0));
		if (rootNode==null) {
			rootNode = new AlphaBetaNode(domain.getOwner(), null, 0, domain.numActions());
		}
		rootNode.addChild(new AlphaBetaNode(activePlayer, rootNode, 0, 1));
		stats.clear();
		stats.put("Iterations", 1);
		stats.put("Seconds", 0.0);
		stats.put("Its/sec", 0);
		stats.put("SortedNodeList", rootNode.children());
		NodeHelper.fillStats(domain, rootNode, stats, 1, 0.0);
		return domain.actionDescription(0);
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
	public EnumSet<SearchTypes> searchTypes() {
		return EnumSet.of(SearchTypes.HEURISTIC,SearchTypes.TREE,SearchTypes.HASHING);
	}
}
