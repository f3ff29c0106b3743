package search.parallel;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;

import java.util.Arrays;

import search.Heuristic;
import search.WorkerListener;
import search.ab.Range;
import search.ab.TimeoutException;
import search.node.AlphaBetaNode;
import search.util.Formatting;

@ClassDescription(desc="\u03b1\u03b2")
public final class ParallelABWorker {	
	private static final int RECHECK_DEPTH = 0;
	private final WorkerListener listener;
	private final ParallelSearchContext searchContext;
	private final long startT;
	private final long stopT;
	private final int maxDepth;
	private final String name;
	private int searchDepth;
	private int contextCheck;
	private long reportT = -1;
	private int greatestDepth;			///max depth of sub-tree visited, will be >= search depth
	public int iterations;
	private final boolean quietMode;	
	public int restartCount;

	private Domain reportDomain;
	private int activePlayer;
	private static final int ALLOW_DEFER = 0;
	private static final int FILL_IN_GAPS = 1;
	
	public ParallelABWorker(ParallelAB parent, ParallelSearchContext searchContext,
			WorkerListener listener, String name, boolean quietMode) {
		this.searchContext = searchContext;
		this.listener = listener;
		this.startT = parent.startT;
		this.stopT = parent.stopT;
		this.maxDepth = parent.maxDepth;
		this.name = name;
		this.quietMode = quietMode;		
		Thread.currentThread().setName(name);	
		this.greatestDepth = 0;	
	}
	
	/** Works through negamax transversal until either depth is hit or a timeout occurs
	 * @param domain - domain to search from
	 * @throws Exception 
	 */
	public void startNegamax(Domain domain) throws Exception 
	{
		try {
			reportDomain = domain.deepCopy();
			activePlayer = domain.getOwner();	///For convenience/readability, constant field for entire search
			while (maxDepth<=0 || searchDepth <= maxDepth) {
				int its = iterations;
				try {
					Domain domState = domain.deepCopy();
					this.contextCheck = searchContext.updateCounter;
					this.searchDepth = searchContext.depth;
					Range r = new Range(searchContext.alpha, searchContext.beta);
					long start = System.currentTimeMillis();
					long lastSearchT = 0;
					int score = negamax(searchContext.getRootNode(), domState, 0, r.minValue, r.maxValue);
					lastSearchT=System.currentTimeMillis()-start;
					
					searchContext.finishPass(contextCheck, searchDepth, score, r.minValue, r.maxValue, iterations);
					
					if (!quietMode)
						System.out.println(name+" completed depth "+searchDepth+" first in "+lastSearchT+"ms and "+its+" iterations!");
					searchDepth++;
				} catch (TimeoutException t) {
					if (!quietMode)
						System.out.println(name+" timed out");
					return;
				} catch (OutdatedSearchException t) {
					if (!quietMode)
						System.out.println(name+" restarted at depth "+searchDepth+" after "+its+" iterations");
					restartCount++;
				}
			}
		} finally {
			searchContext.countDown();
		}
		if (!quietMode)
			System.out.println(name+" made a clean exit");
	}

	
	
	/** Negamax, returns a scalar value of the expected score to the player with current move in domState, 
	 * and 0 on a tie, positive for win, negative for loss
	 * 
	 * @param parent - node to record child results in, or null
	 * @param domState - domain state to search from
	 * @param depth - depth from the root already explored
	 * @param minV - value all active players are guaranteed to reach already at this pt in search
	 * @param maxV - value all active players cannot reach as a ceiling at this pt in search
	 * @return
	 * @throws Exception if timed out, stopped, or the search context was updated
	 */
	public int negamax(AlphaBetaNode parent, Domain domState, int depth, int minV, int maxV) throws Exception {
		// Plies left before the heuristic cut-off; used as the priority key when deferring and
		// tracking moves under search.
		int distToLeaf = searchDepth-depth;
		
		// A time limit applies only when stopT was set past startT, i.e. searchMaxSeconds > 0.
		if (stopT>startT && System.currentTimeMillis()>stopT)
			throw new TimeoutException();
		if (listener != null && listener.isStopRequested())
			throw new TimeoutException();
		
		ABParallelPosHashEntry entry = searchContext.getPosition(domState.hash());
		
		
		// The root and its children are always searched so the node tree and PV are refreshed;
		// deeper nodes may reuse an exact cached result.
		if (depth >= 2) {
			int last = entry.checkLastVisit(searchDepth, depth, minV, maxV);
			if (last != ABParallelPosHashEntry.CACHE_MISS)		//checkVisit will return CACHE_MISS if not good
				return last;
			// Checked only after a cache miss, so a pass abandons work once another worker has
			// moved the shared context on.
			if (this.contextCheck != searchContext.updateCounter)	///Our context has shifted during this search
				throw new OutdatedSearchException();
		}
		if ( domState.isTerminal() )
			return entry.setHistory(searchDepth, depth, terminalState(domState, depth), minV, maxV);				//Return heuristic score for the board
		if (depth == searchDepth)
			return entry.setHistory(searchDepth, depth, heuristic(domState, entry, depth), minV, maxV);
		Range range = new Range(minV, maxV);		
		// v starts at -(MAX_VALUE/2), matching the window limits, so any real score replaces it.
		int v=-Integer.MAX_VALUE/2, bestResponse = entry.getBestMove();
		
		//Check for previous best move
		if (bestResponse>=0 && bestResponse < domState.numActions()) {
			v = checkPosition(parent, domState, entry, depth, range, v, bestResponse);	
			// The stored best move alone already caused a cut-off, so the rest of the moves are
			// skipped.
			if (range.maxValue <= range.minValue)
				return entry.setHistory(searchDepth, depth, v, minV, maxV);
		}
					
		//Get recommended order
		int[] order = getOrder(domState, entry, depth);
		
		//2 scans here, first one is in attempts to defer threads, second is to quickly complete thread if not deferred
		int deferred = 0;
		// Pass 0 skips moves another thread is already searching; pass 1 searches whatever pass 0
		// left, so every move is visited once.
		for (int i=0; i<=1; i++)
			for (int oidx = 0;oidx<order.length; oidx++) {
				int moveIndex = order[oidx];
				// -1 marks a move already searched in this call so the second pass does not repeat
				// it.
				if (order[oidx]==-1)
					continue;			//Skip if processed before in this iteration
				
				long mvHash = domState.hash() ^ domState.relativeActionHash(moveIndex);
				
				//Try to defer this thread to another, only on the first pass (i==0)
				if (i!=0 || !searchContext.deferMove(mvHash, distToLeaf)) {
					// Once something was deferred, another thread may have finished this position
					// meanwhile; reuse its exact result if stored.
					if (deferred>0 && distToLeaf>=0) {
						int last = entry.checkLastVisit(searchDepth, depth, minV, maxV);
						if (last != ABParallelPosHashEntry.CACHE_MISS)		//checkVisit will return CACHE_MISS if not good
							return last;				//Already visited, no need to revisit
					}						
					// Start and finish bracket the child search so other threads can see this move
					// is in progress and defer it.
					searchContext.startingSearch(mvHash, distToLeaf);
					v = checkPosition(parent,domState, entry, depth, range, v, moveIndex);
					searchContext.finishedSearch(mvHash, distToLeaf);
				} else {
					deferred++;		//defer this thread
					continue;	
				}
				
				if (i!=0 || range.maxValue > range.minValue)
					order[oidx] = -1;
				
				//Alpha/Beta cut-off?
				if (i==0 && range.maxValue <= range.minValue) { //yes, give butterfly counts to earlier moves and history bonus to the "killer" move, return v
					for (int mv:order) {
						if (mv == moveIndex)
							break;
						else if (mv != -1) {
							long hash = domState.relativeActionHash(mv);
							ABParallelMoveHashEntry mvEntry = searchContext.getMove(hash);
							mvEntry.butterflyValue++;
						}
					}
					
					//Give score for killer move, and add to killer list
					long hash = domState.relativeActionHash(moveIndex);
					ABParallelMoveHashEntry mvEntry = searchContext.getMove(hash);
					mvEntry.histValue++;					
					entry.setLastKiller(moveIndex);
					return entry.setHistory(searchDepth, depth, v, minV, maxV);
				}				
			}		
		report(range.minValue, range.maxValue, depth);
		return entry.setHistory(searchDepth, depth, v, minV, maxV);
	}

	
	/** Checks a move from the current position and updates alpha (but not beta)
	 * @param parent
	 * @param domState
	 * @param entry
	 * @param depth
	 * @param range - alpha/beta value for the position
	 * @param v - max value from the last move checked
	 * @param moveIndex - current move we're checking
	 * @return new v that is max(v, score from this move) and adjusts alpha if new v > old (but not beta)
	 * @throws Exception 
	 */
	private int checkPosition(AlphaBetaNode parent, Domain domState, ABParallelPosHashEntry entry, 
			int depth, Range range, int v, int moveIndex) throws Exception {
		Domain nextState = domState.deepCopy();			
		ActionInstance ai = (ActionInstance) domState.generateActions().get(moveIndex);

		nextState.applyActionOrIndex(moveIndex, ai);
		int i = iterations;
		int score = domState.getOwner() == nextState.getOwner()
					?
					negamax(null, nextState, depth+1, range.minValue, range.maxValue)
					:
					-negamax(null, nextState, depth+1, -range.maxValue, -range.minValue);
		if (parent != null)
			updateChild(parent, domState.getOwner(), nextState, moveIndex, iterations-i, score, searchDepth, range);
		if (score > v) {	//Bigger than previous best move			
			entry.setBestMove(moveIndex);			
			range.minValue = Math.max(range.minValue, score);
			if (range.maxValue <= range.minValue)			//Alpha beta cut-off				
				return score;
			
			//Distinguish principle variation moves over those we've checked and not initially good
			entry.setLineMove(moveIndex);
			return score;
		}
		return v;
	}

	/** Gets an ordered list of move indexes from the current domain state. 
	 * The stored best move is left out, as it is searched before this ordering.
	 * Other moves are in this order, if available:
	 * 		1. Line move from last visit
	 * 		2. Best move from last visit
	 * 		3. Killer move from last visit
	 * 		4. Moves with more history than butterfly counts
	 * 		5. The rest of the recommended order
	 * @param domState - domain to map
	 * @param entry - data from hash table
	 * @return copy of the list of moves w/ moves that appear as pv/best/killer moves at front of list
	 */
	private int[] getOrder(Domain domState, ABParallelPosHashEntry entry, int depth) {
		int actionCount = domState.numActions();
		boolean[] isInList = new boolean[actionCount];
		int[] results = new int[actionCount]; 
		int pos = 0;
		
		int[] order = domState.recommendedMoveOrder(activePlayer, searchDepth, depth, -1);
		// When the recommended order is shorter than the action list, moves not in it are
		// pre-marked so they are never added.
		if (order.length != actionCount) {
			for (int b=0; b<isInList.length; b++)
				isInList[b] = true;
			for (int mv : order)
				if (mv<isInList.length)
					isInList[mv] = false;
		}			
		
		int bestResponse = entry.getBestMove();
		// The stored best move is marked so it is not ordered again; negamax already searched it
		// first.
		if (bestResponse>=0 && bestResponse < domState.numActions())
			isInList[bestResponse] = true;
		
		int pv = entry.getLineMove();		//Negative if there is no line move
		if (pv >= 0 && pv < actionCount && !isInList[pv]) {
			results[pos++] = pv;
			isInList[pv] = true;
		}

		int bestReponse = entry.getBestMove();
		if (bestReponse >= 0 && bestReponse < isInList.length && !isInList[bestReponse]) {
			results[pos++] = bestReponse;
			isInList[bestReponse] = true;
		}
		
		//killer move order
		int k = entry.getLastKiller();
		if (k >= 0 && k < actionCount && !isInList[k]) {
			results[pos++] = k;
			isInList[k] = true;
		}
		
		//Go through butterfly and further sort
		for (int mv=0; mv<actionCount; mv++) 
			if (!isInList[mv]) {
				long mvHash = domState.relativeActionHash(mv);
				ABParallelMoveHashEntry mvEntry = searchContext.getMove(mvHash);
				// Moves whose history count beats their butterfly count have caused more cut-offs
				// than they failed to, so they go early.
				if (mvEntry.butterflyValue < mvEntry.histValue) {
					results[pos++] = mv;
					isInList[mv] = true;
				}
			}			
		
		//Fill in rest of order
		for (int mv : order)
			if (!isInList[mv]) {
				results[pos++] = mv;
				isInList[mv] = true;
			}
		if (pos==results.length)
			return results;
		// Trimmed when some moves were excluded, so callers see only moves to search.
		return Arrays.copyOf(results, pos);
	}

	protected void report(int vMin,int vMax, int depth)
	{
		// Throttled to one progress report per 100 ms.
		if (listener!=null && (reportT==-1 || System.currentTimeMillis()-reportT >= 100)) {
			reportT = System.currentTimeMillis();
			
			greatestDepth = Math.max(greatestDepth, depth);
			listener.reportProgress("its="+Formatting.itsDescription(iterations)+
					", score=["+
					Formatting.abValueDescription(vMin)+"<=v<="+Formatting.abValueDescription(vMax)+
					", ply="+
					depth+"/"+greatestDepth,
					getPV(), depth);
			
			if (stopT > startT)
				listener.reportProgress((int) (1000*(System.currentTimeMillis()-startT)/(stopT-startT)));
		}
	}
	private int[] getPV() {
		return searchContext.principalVariation(reportDomain.deepCopy());
	}
	
	
	
	private static void updateChild(AlphaBetaNode parent, int owner, Domain state, int idx, int its, int score, int searchDepth, Range range) {
		// Locked because several workers may update the same root node's children concurrently.
		synchronized (parent) {
			AlphaBetaNode child = parent.nthChild(idx);
			if (child == null) {
				child = new AlphaBetaNode(owner, parent, idx, state.numActions());				
				parent.addChild(child);
			}
			child.setValue(score, searchDepth, range.minValue, range.maxValue);
			child.setVisits(child.visits()+its);
		}
	}
	
	
	/**
	 * Default play-out heuristic, simple static value based on game state
	 *
	 * @return static score value, a stored value of 0 is treated as not yet calculated
	 */
	protected int heuristic(Domain domState, ABParallelPosHashEntry entry, int depth) {
		iterations++;
		// A cached value of 0 reads as not yet computed, so positions scoring exactly 0 are
		// recomputed each visit.
		if (entry.getHeuristicValue()!=0)
			return entry.getHeuristicValue();
		Domain d = domState.deepCopy();
		Heuristic h = (Heuristic) d;
		int dpth = depth;
		// Unstable positions are played forward along stored best moves, or the first recommended
		// move, until stable or terminal.
		while (!h.isStable()) {
			//Apply next best move from hashtable if we do not have stable state
			int bestMove = -1;
			ABParallelPosHashEntry e = searchContext.getPosition(d.hash());
			if (e != null && e.getBestMove() >= 0 && e.getBestMove()<d.numActions())
				bestMove = e.getBestMove();
			if (bestMove<0) {
				int[] r  = d.recommendedMoveOrder(activePlayer, searchDepth, depth, -1);
				if (r!= null && r.length>0)
					bestMove = r[0];
			}
			if (bestMove<0)
				break;		//Give up
			
			dpth++;			
			d.applyNthAction(bestMove);
			if (d.isTerminal()) {
				int t = terminalState(d, dpth);
				entry.setHeuristicValue(d.getOwner() == domState.getOwner() ? t : -t);
				return entry.getHeuristicValue();
			}			
		}
		int[] scores = h.calcHeuristics();
		int score = 0;
		// Own player's score counts positive, every other player's negative; index 0 of scores is
		// skipped.
		for (int p=1; p<scores.length; p++)
			score += p == domState.getOwner() ? scores[p] : -scores[p];
		
		entry.setHeuristicValue(score);
		return score;
	}
	
	///Calculates a value for the terminal state
	private int terminalState(Domain domState, int depth) {
		iterations++;
		switch(domState.mcScore(domState.getOwner())) {
			case -1:	//loss, later losses score higher
				// Depth weighting of 100,000 per ply: a loss at ply 3 scores
				// -(MAX_VALUE/2)+300,000, higher than one at ply 1, so losses are delayed.
				return -Integer.MAX_VALUE/2 + depth*100_000;
			case 0:
				return 0;
			case 1:		//win, earlier wins score higher
				// A win at ply 1 scores MAX_VALUE/2-100,000, above a win at ply 3, so quicker wins
				// are preferred.
				return Integer.MAX_VALUE/2 - depth*100_000;
		}
		return 0;		
	}
}
