/*
 * Chooses a move for a two-player game with MTD(f): iterative deepening in which each depth is
 * solved by repeated zero-window negamax probes that close a lower and an upper bound on the root
 * value. continueSearch copies the domain and runs startNegamax until the depth limit, the time
 * limit, a stop request or a decisive score, then reports the move stored in the root's
 * position-table entry. negamax and getOrder share two hash tables. The position table holds
 * bounds, the chosen move, a killer and a cached heuristic per position. The move table holds
 * history, butterfly and counter-move data per move. resetSearch must run before continueSearch,
 * since it creates the root node and both tables.
 */
package search;

import aiai.core.Definitions;
import aiai.core.action.ActionInstance;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.FastMaths;
import aiai.core.utility.json.JSONUtilities;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import search.ab.TimeoutException;
import search.book.Book;
import search.hash.ABMoveHashEntry;
import search.hash.HashTable;
import search.hash.MTDfHashEntry;
import search.node.AlphaBetaNode;
import search.node.Node;
import search.util.Formatting;
import search.util.NodeHelper;
import search.util.NodeSorters;

/*
 * MTD(f) search with iterative deepening, a transposition table
 * and several move ordering heuristics (killers, history, counter moves).
 */
@ClassDescription(desc="MTD-f")
public final class MTDf extends MinimaxBase {
	/**
	 * When true, getOrder takes its fallback order from the game's recommendedMoveOrder; when
	 * false, it uses a random permutation of the action indices.
	 */
	private boolean useGameOrder=true;
	/**
	 * startT and stopT are wall-clock milliseconds; negamax throws TimeoutException once the clock
	 * passes stopT, but only when a time limit is set.
	 */
	private long startT;
	private long stopT; 
	/**
	 * Current iterative-deepening horizon. It starts at 0, so the first pass only scores the root
	 * with the heuristic, and every position entry is checked against it.
	 */
	private int searchDepth;
	private boolean useHistoryHeuristic=true,
					useKillers=true,
					useQuiescence=true,
					failFast=true;
	/**
	 * Per-move data keyed by relativeActionHash: butterfly and history counts, plus the hash of
	 * the move that refuted it.
	 */
	public HashTable moveTable;
	public HashTable positionTable;
	/**
	 * Size parameter of the position table, read from hashTableSize and applied only at the next
	 * resetSearch.
	 */
	private int tableSize=24;
	private final static int MOVE_TABLE_SIZE=16;
	/**
	 * Root move index copied after each completed depth; it stays -1 until a depth finishes with a
	 * chosen move, and continueSearch then falls back to a random move.
	 */
	private int bestMove=-1;

	private boolean useBounds=true;
	/**
	 * order moves that refuted the previous move first
	 */
	private boolean useMoveCounters=true;


	/**
	 * Recreates the root node and both tables, so nothing learned in an earlier search carries
	 * over; searchDepth 0 and bestMove -1 restart the deepening.
	 */
	@Override
	protected void resetSearch(MinimaxGame domain) {
		final int n=domain.numActions();
		rootNode=new AlphaBetaNode(domain.getOwner(), null, 0, n);
		activePlayer=domain.getOwner();
		iterations=0;
		moveTable=new HashTable(ABMoveHashEntry.class, MOVE_TABLE_SIZE);
		positionTable=new HashTable(MTDfHashEntry.class, tableSize);
		searchDepth=0;
		bestMove=-1;
		isSearchValid=false;
		domain.prepareForSearch();
	}

	
	@Override
	protected String continueSearch(final WorkerListener searchListener, final MinimaxGame newDomain,
										Book endings) throws Exception {
		// Works on a copy, so reify and the applied moves never touch the caller's domain.
		final MinimaxGame domain=newDomain.deepCopy();
		listener=searchListener;
		isSearchValid=true;
		startT= System.currentTimeMillis();
		// Example: searchMaxSeconds 1.5 gives a deadline 1500 ms after startT.
		stopT=startT+((long)(searchMaxSeconds*1000));
		stats.clear();
		if (listener!=null) {
			listener.startWork(1000);
		}
		//iterative deepening
		startNegamax(domain);
		if (!quietMode) {
			System.out.println("Move table stats: "+moveTable.report());
		}
		if (!quietMode) {
			System.out.println("Position table stats: "+positionTable.report());
		}
		Node bestNode=null;
		if (bestMove>=0) {
			bestNode=rootNode.nthChild(bestMove);
		}
		if (bestNode!=null) {
			final String s=domain.actionDescription(bestNode.n());
			if (listener!=null) {
				listener.endWork("Selected move "+s+", depth="+searchDepth+", "+
								Definitions.nodp.format(iterations/((System.currentTimeMillis()-startT)/1000.0))+"its/s");
			}
			//collect the move list from here
			final Node[] options=NodeSorters.abSort(rootNode,bestNode,domain.getOwner());
			stats.put("SortedNodeList", options);
			NodeHelper.fillStats(domain, rootNode, stats, iterations,((System.currentTimeMillis()-startT)/1000.0));
			stats.put("Depth",searchDepth);
			return s;
		}
		//no move found - dump the domain for debugging
		Formatting.debugDomain(domain);
		//pick random move
		isSearchValid=false;
		// Reached when no depth finished with a chosen move, for example after a timeout during
		// the first real pass; the move is drawn uniformly from all actions and isSearchValid is
		// cleared.
		return domain.actionDescription(rand.nextInt(domain.numActions()));
	}
	
	private void startNegamax(final MinimaxGame domain) throws Exception {
		final AlphaBetaNode rawRoot=(AlphaBetaNode)rootNode;
		// Fetched once by the root hash; negamax records in the entry for that hash the move that
		// raised the best value, and that move becomes bestMove after each completed depth.
		final MTDfHashEntry rootEntry=(MTDfHashEntry)positionTable.getOrCreate(domain.hash());
		// Kept across depths, so the first probe at each depth starts from the previous depth's
		// value.
		int score=0;
		//iterative deepening
		while (maxDepth<=0 || searchDepth<=maxDepth) {
			try {
				final MinimaxGame domState=domain.deepCopy();
				domState.reify();					
				//zero window probes until the bounds meet
				int alpha=-1073741823, beta=1073741823;
				while (alpha<beta) {
					// Each probe tests whether the value is at least probe. Example: score 0 gives
					// window (-1,0). A result of 5 sets alpha=5, so the next probe is max(5,6)=6
					// with window (5,6). A result of 5 is below it, so beta=5, and the loop ends
					// with the exact value 5.
					final int probe=Math.max(score, alpha+1);
					score=negamax(rawRoot, domState, 0, null, probe-1, probe);
					if (score<probe) {
						beta=score;
					} else {
						alpha=score;
					}
				}
				rawRoot.setValue(score, searchDepth, alpha, beta);
				rawRoot.setVisits(iterations);
				bestMove=rootEntry.chosen;
				//early exit once a win or loss is found
				if (score<-536870911 || score>536870911) {
					break;
				}
			} catch (final TimeoutException t) {
				if (!quietMode) {
					System.out.println("Early exit at depth "+
									searchDepth+" after "+
									(System.currentTimeMillis()-startT)+"ms - interrupted mid-pass");
				}
				break;
			}
			searchDepth++;
			//next level
		}
	}
	
	
	/**
	 * Fail-soft negamax from the mover's view within the window (minV,maxV); each result goes
	 * through the position entry's update. parent is non-null only at the root, so only root
	 * children get tree nodes.
	 */
	private int negamax(final AlphaBetaNode parent, 
						final MinimaxGame domState, 
						final int depth,
						ABMoveHashEntry lastMove,
						int minV, 
						int maxV) throws Exception {
		// Both checks throw, which unwinds the whole recursion back to startNegamax.
		if (searchMaxSeconds>0 && System.currentTimeMillis()>stopT) {
			throw new TimeoutException();
		}
		if (listener!=null && listener.isStopRequested()) {
			throw new TimeoutException();
		}
		final long hash=domState.hash();
		final MTDfHashEntry entry=(MTDfHashEntry)positionTable.getOrCreate(hash);
		// Called before any field is read, so any reset tied to the horizon happens before the
		// bounds are tested.
		entry.resetIfSearchDepthChanged(searchDepth);
		int alpha=minV, beta=maxV;
		//check if position value is known - in this case we prune
		if (useBounds) {
			//is fail high possible?
			if (entry.lowerbound>=maxV) {
				//known fail high state
				return entry.lowerbound;
			}	
			//is fail low possible
			else if (entry.upperbound<=minV) {
				//known fail low state
				return entry.upperbound;
			}
			// Stored bounds can only narrow the window; for example, window (0,100) with stored
			// bounds 10 and 60 becomes (10,60).
			alpha=Math.max(minV,entry.lowerbound);
			beta=Math.min(maxV,entry.upperbound);
		}
		if (domState.isTerminal()) {
			return entry.update(terminalState(domState, depth), alpha, beta);
		} else if (depth==searchDepth){
			//hit search limit
			return entry.update(heuristic(domState,entry, depth), alpha, beta);
		} 
		// v starts at the loss bound, so any searched move raises it. a and b form the working
		// window, while alpha and beta stay as they were for update and updateChild.
		int v=-1073741823;
		int a=alpha, b=beta;
		//test the stored best move first - if it cuts off, no further search is needed
		if (failFast) {
			final int bestResponse=entry.chosen;
			// The index is range-checked because the entry is found by hash alone.
			if (bestResponse>=0 && bestResponse<domState.numActions()) {
				final long moveHash=domState.relativeActionHash(bestResponse);
				final ABMoveHashEntry mvEntry=(ABMoveHashEntry)moveTable.getOrCreate(moveHash);
				final MinimaxGame nextState=domState.deepCopy();
				final ActionInstance ai=domState.generateActions().get(bestResponse);
				nextState.applyActionOrIndex(bestResponse,ai);
				final int its=iterations;
				final int v1;
				//same player moves again - no sign flip
				if (domState.getOwner()==nextState.getOwner()) {
					v1=negamax(null,nextState,depth+1,mvEntry,alpha,beta);
				} else {
					v1=-negamax(null,nextState,depth+1,mvEntry,-beta,-alpha);
				}
				if (parent!=null) {
					updateChild(parent, domState.getOwner(), nextState, bestResponse
							, iterations-its, v1,searchDepth,alpha,beta);
				}
				// A cutoff by the stored move returns before any move ordering is built.
				if (v1>=beta) {
					return entry.update(v1,alpha,beta);
				}
				// getOrder leaves the stored move out, so its value counts here
				v=v1;
				a=Math.max(a, v);
			}
		}
		//search the moves in heuristic order
		for (final int moveIndex:getOrder(domState,entry,lastMove,depth)) {
			if (v>=beta) {
				break;
			}
			final long moveHash=domState.relativeActionHash(moveIndex);
			final ABMoveHashEntry mvEntry=(ABMoveHashEntry)moveTable.getOrCreate(moveHash);
			// Counts every search of this move. A cutoff below takes the count back and adds to
			// histValue instead, which lets getOrder rank moves that cut off more often than they
			// fail.
			mvEntry.butterflyValue++;
			final MinimaxGame nextState=domState.deepCopy();
			final ActionInstance ai=domState.generateActions().get(moveIndex);
			nextState.applyActionOrIndex(moveIndex,ai);
			final int its=iterations;
			final int v1;
			//same player moves again - no sign flip
			if (domState.getOwner()==nextState.getOwner()) {
				v1=negamax(null,nextState,depth+1,mvEntry,a,b);
			} else {
				v1=-negamax(null,nextState,depth+1,mvEntry,-b,-a);
			}
			if (parent!=null) {
				// Root children get the caller's original window, not the narrowed a/b.
				updateChild(parent, domState.getOwner(), nextState, moveIndex
										, iterations-its, v1,searchDepth,alpha,beta);
			}
			//alpha update
			if (v1>v) {
				v=v1;
				entry.chosen=moveIndex;
			}
			a=Math.max(a, v);
			if (v>=beta) {
				//adjust history value
				if (useHistoryHeuristic) {
					mvEntry.histValue++;
					mvEntry.butterflyValue--;
				}
				//killer move
				entry.lastKiller=moveIndex;
				if (lastMove!=null) {
					//remember the move that refutes the previous move
					lastMove.counterMove=moveHash;
				}
			}
		}
		return entry.update(v,alpha,beta);
	}
	
	
	
	/**
	 * Builds the move order: the stored best move (unless fail-fast already tried it),
	 * the killer, history moves, counter moves and then the remaining moves in game order.
	 * @param domState
	 * @param entry - hash entry of the position
	 * @param lastMove - entry of the move leading here, or null
	 * @param depth
	 * @return
	 */
	private int[] getOrder(final MinimaxGame domState, final MTDfHashEntry entry, final ABMoveHashEntry lastMove, final int depth) {
		final int actionCount=domState.numActions();
		// isInList keeps any index from appearing twice, so the result holds at most actionCount
		// entries and is trimmed when fewer were placed.
		final boolean[] isInList=new boolean[actionCount];
		final int[] results=new int[actionCount];
		int pos=0;
		final int[] order=useGameOrder?domState.recommendedMoveOrder(activePlayer,searchDepth, depth,-1):
											FastMaths.randomPermutation(rand, actionCount);
		//the chosen move goes first, or is skipped when fail-fast has already searched it
		if (entry.chosen>=0 && entry.chosen<isInList.length) {
			if (!failFast) {
				results[pos++]=entry.chosen;
			}
			isInList[entry.chosen]=true;
		}
		if (useKillers) {
			final int k=entry.lastKiller;
			if (k>=0 && k<isInList.length) {
				if (!isInList[k]) {
					results[pos++]=k;
					isInList[k]=true;
				}
			}
		}
		//history heuristic moves
		if (useHistoryHeuristic) {
			for (int i=0;i<actionCount;i++) {
				if (!isInList[i]) {
					final ABMoveHashEntry h=(ABMoveHashEntry)moveTable.getOrCreate(domState.relativeActionHash(i));
					// A move qualifies when its cutoffs outnumber its non-cutting searches; both
					// counts persist across depths until the next resetSearch.
					if (h.butterflyValue<h.histValue) {
						results[pos++]=i;
						isInList[i]=true;
					}
				}
			}
		}
		//keep only if my last move had this as a refutation
		if (useMoveCounters && lastMove!=null) {
			for (final int i:order) {
				if (!isInList[i]) {
					final long moveHash=domState.relativeActionHash(i);
					// Matched by move hash, since the counter move is stored as a hash rather than
					// an index.
					if (moveHash==lastMove.counterMove) {
						results[pos++]=i;
						isInList[i]=true;
					}
				}
			}
		}
		for (final int i:order) {
			if (!isInList[i]) {
				results[pos++]=i;
				isInList[i]=true;
			}
		}
		if (pos!=results.length) {
			return Arrays.copyOf(results, pos);
		}
		return results;
	}
	
	
	/**
	 * Creates the root child on its first visit and adds the iterations spent under it, so visits
	 * accumulate over probes and depths.
	 */
	private static void updateChild(final AlphaBetaNode parent,
									final int owner,
									final MinimaxGame state, 
									final int idx,
									final int its,
									final int score,
									final int searchDepth,
									final int alpha,
									final int beta) {
		AlphaBetaNode child=parent.nthChild(idx);
		if (child==null) {
			child=new AlphaBetaNode(owner, parent, idx, state.numActions());
			parent.addChild(child);
		} 
		child.setValue(score, searchDepth,alpha,beta);
		child.setVisits(child.visits()+its);
	}


	/**
	 * Reads each option by name and falls back to defaults(); hashTableSize only takes effect at
	 * the next resetSearch.
	 */
	@Override
	public void init(Map<String, Object> params) {
		final Map<String, Object> defaults=defaults();
		this.searchMaxSeconds=(float)JSONUtilities.findDouble(params, "maxSearchSecs", defaults);
		this.quietMode=JSONUtilities.findBoolean(params, "quietMode", defaults);
		this.maxDepth=JSONUtilities.findInt(params, "searchDepth",defaults);
		this.useGameOrder=JSONUtilities.findBoolean(params, "useGameOrder",defaults);
		this.useMoveCounters=JSONUtilities.findBoolean(params, "useMoveCounters",defaults);
		this.useQuiescence=JSONUtilities.findBoolean(params, "useQuiescence",defaults);
		this.failFast=JSONUtilities.findBoolean(params, "failFast",defaults);
		this.useKillers=JSONUtilities.findBoolean(params, "useKillers",defaults);
		this.useBounds=JSONUtilities.findBoolean(params, "useBounds",defaults);
		this.useHistoryHeuristic=JSONUtilities.findBoolean(params, "useHistory",defaults);
		this.tableSize=JSONUtilities.findInt(params, "hashTableSize", defaults());
	}



	@Override
	public Map<String, Object> defaults() {
		final Map<String, Object> defaults=new HashMap<>();
		defaults.put("maxSearchSecs",1.0);
		defaults.put("quietMode",Boolean.TRUE);
		defaults.put("simulationsPerVisit",100);
		// -1 means no depth limit, because startNegamax keeps deepening while maxDepth<=0.
		defaults.put("searchDepth",-1);
		defaults.put("useGameOrder",Boolean.TRUE);
		defaults.put("useMoveCounters",Boolean.TRUE);
		defaults.put("useQuiescence",Boolean.TRUE);
		defaults.put("failFast",Boolean.TRUE);
		defaults.put("useKillers",Boolean.TRUE);
		defaults.put("useBounds",Boolean.TRUE);
		defaults.put("useHistory",Boolean.TRUE);
		defaults.put("hashTableSize",24);
		return defaults;
	}
	
	/**
	 * Letters: f fail-fast, o game order, q quiescence, B history, K killers; bounds and counter
	 * moves get no letter.
	 */
	private String getFlags() {
		final StringBuilder sb=new StringBuilder();
		if (failFast) {
			sb.append("f");
		}
		if (useGameOrder) {
			sb.append("o");
		}
		if (useQuiescence) {
			sb.append("q");
		}
		if (useHistoryHeuristic) {
			sb.append("B");
		}
		if (useKillers) {
			sb.append("K");
		}
		return sb.toString();
	}
	
	
	@Override
	public String toString() {
		final StringBuilder sb=new StringBuilder();
		sb.append("MTD-f + ").append(getFlags()).append(" (");
		// Depth and time each appear only when positive, with a comma only when both do.
		if (maxDepth>0) {
			sb.append("depth=").append(maxDepth);
		}
		if (searchMaxSeconds>0) {
			if (maxDepth>0) {
				sb.append(", ");
			}
			sb.append("t=").append(Definitions.twodp.format(searchMaxSeconds)).append("s");
		}
		sb.append(")");
		return sb.toString();
	}


	/**
	 * Scores a horizon position for its side to move, counts one iteration and caches the value in
	 * the entry. A cached 0 looks the same as no cache, so zero scores are recomputed.
	 */
	private int heuristic(final MinimaxGame domState, final MTDfHashEntry entry, final int depth) {
		iterations++;
		if (entry.heuristicValue!=0) {
			return entry.heuristicValue;
		}
		final MinimaxGame d=domState.deepCopy();
		//limited quiescence search to avoid horizon effect
		int dpth=depth;
		// Plays the first recommended move until the copy reports stable. A terminal position
		// reached this way returns its score, negated when its side to move differs from the
		// original.
		if (useQuiescence) {
			do {
				if (d.isStable()) {
					break;
				} else {
					dpth++;
					//applying best order
					final int n[]=d.recommendedMoveOrder(activePlayer,searchDepth, depth,-1);
					d.applyNthAction(n[0]);
					if (d.isTerminal()) {
						final int t=terminalState(d, dpth);
						return d.getOwner()==domState.getOwner()?t:-t;
					}
				}
			} while (true);
		}
		//now calculateHeuristics
		final int scores[]=d.calcHeuristics();
		// Example: scores {x,3,5} with owner 1 give 3-5=-2.
		int score=0;
		//skipping anonymous player
		for (int p=1; p<scores.length;p++) {
			score+=(p==domState.getOwner()?scores[p]:-scores[p]);
		}
		entry.heuristicValue=score;
		return score;
	}


	/**
	 * Maps mcScore for the side to move to an outcome score, costing 100000 per ply. A win at
	 * depth 3 scores 1073741823-300000=1073441823 and beats a win at depth 5, while a loss at
	 * depth 5 is preferred to a loss at depth 3.
	 */
	@Override
	protected int terminalState(MinimaxGame domState,int depth) {
		iterations++;
		switch (domState.mcScore(domState.getOwner())) {
			case -1: return -1073741823+depth*100000;	
			case 0: return 0;
			case 1: return 1073741823-depth*100000;
			default: return 0;
		}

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
		return EnumSet.of(SearchTypes.HEURISTIC,SearchTypes.TREE, SearchTypes.BASIC);
	}
	
}
