package solvaza;

import java.util.Map;

import search.ExternalSearchV1;
import search.Heuristic;
import search.Searchable;
import search.WorkerListener;

/**
 * Negamini, a.k.a. Negamax-papa: Naive plain vanilla Negamax search.
 * <p>
 * Simplest possible iterative-deepening search with alpha-beta and no other features.
 */

public final class Negamini implements ExternalSearchV1 {
	/**
	 * Bounds are symmetric, so negating any score in the search never overflows an int.
	 */
	private static final int    MAX_VAL = (1 << 30) - 1;
	private static final int    MIN_VAL = -MAX_VAL;
	private static final int    WIN_DILUTION_FACTOR      = 1<<10;

	//Cutoff a ways from max value so prefer wins right away to later (deeper search) even if same confirmed sequence
	private static final int    LOSS_THRESHOLD      = MIN_VAL + 100 * WIN_DILUTION_FACTOR;
	/**
	 * Wins lose 1024 per ply, so a win at depth 3 scores MAX_VAL - 3072 and clears this threshold;
	 * any win within 100 plies counts as verified.
	 */
	private static final int    WIN_THRESHOLD       = MAX_VAL - 100 * WIN_DILUTION_FACTOR;
	
	private double searchMaxSeconds;
	private WorkerListener listener;
	private long startT, stopT;
	private int searchDepth;
	private Line pv;

	/**
	 * Negamax search for an advisor.
	 *
	 * @param workerListener Used to report back progress and to check for stop requests.
	 * @param parameters Parameters of the search.
	 * @param game Search target.
	 * @return Best action to take, or -1 if the search failed.
	 */
	@Override
	public int search(WorkerListener workerListener, Map<String, Object> parameters, Searchable game) {		
		// Searches a copy so the caller's game is never advanced.
		Heuristic domain = (Heuristic)game.deepCopy();
		listener = workerListener;
		searchDepth = 0;
		pv = null;  //No game predictions yet.
		
		domain.prepareForSearch();
		Number durn = (Number)parameters.get("searchDuration(s)");
		searchMaxSeconds = durn == null ? 1.0 : durn.doubleValue();
		
		startT = System.currentTimeMillis();
		stopT = (long)(startT + (searchMaxSeconds * 1000));		
		
		if (listener != null)
			listener.startWork(1000);
		
		startNegamax(domain);

		// pv stays null if the first pass timed out, and at depth 0 it has no moves; either way -1
		// is returned.
		if (pv != null && pv.moves.length > 0)
			return pv.moves[0];
		else {
			System.out.println("Search "+toString()+" failed.");
			return -1;
		}
	}
	
	private final void startNegamax(Heuristic game) {
		//Iterative-deepening pseudo-search.
		for(;;) {
			try {
				//Note it's a good idea to use a fresh copy of the base domain for each iteration.
				//This lets the search domain "prepare" itself each time, and the effect is predictable.
				Heuristic state = (Heuristic)game.deepCopy();  
				Line passV = new Line();
				long start = System.currentTimeMillis();
				long lastSearchT = 0;
				int score = negamax(state, 0, passV, MIN_VAL, MAX_VAL);
				lastSearchT = System.currentTimeMillis() - start;
				
				pv = passV;  //Only keep PV if it's a fresh result. Ignore partials from prior iterations.
				
				//Terminate if we found a verified win or loss --
				//don't deepen search if game found in a single search... probably not worth it.
				if (score < LOSS_THRESHOLD || score > WIN_THRESHOLD)
					break;
				
				// The next, deeper pass is assumed to take at least as long as the one just
				// finished.
				if (System.currentTimeMillis() + lastSearchT > stopT)  //Not time for a deeper search in all probability.
					break;
			} catch (TimeoutException e) {
				//Abort when time's up.
				break;
			}
			
			// At searchDepth 0 the root is only evaluated, so a first move appears from depth 1
			// on.
			searchDepth++;
		}
	}
	
	static class Line {
		int[] moves = new int[0];
		
		/**
		 * Replaces the line with mv followed by the child's moves, e.g. mv 3 and child [5,2] give
		 * [3,5,2].
		 */
		void merge(int mv, Line childLine) {
			moves = new int[childLine.moves.length+1];
			System.arraycopy(childLine.moves, 0, moves,1,childLine.moves.length);
			moves[0] = mv;
		}
	}
	
	/**
	 * Checked, so a timeout unwinds the whole recursion and the partial pass is dropped.
	 */
	static class TimeoutException extends Exception {
		static final long serialVersionUID = 1L;
	}

	
	/**
	 * Negamax alpha-beta search.
	 * @param state State to search.
	 * @param depth Depth in tree.
	 * @param parentLine PV of parent node.
	 * @param alpha Alpha bound.
	 * @param beta Beta bound.
	 * @return int value
	 */

	private final int negamax(Heuristic state, int depth, Line parentLine, int alpha, int beta) throws TimeoutException {
		if (System.currentTimeMillis() > stopT)
			throw new TimeoutException();
		if (listener != null && listener.isStopRequested())
			throw new TimeoutException(); //Nice to be able to abort after-the-fact.
		
		if (state.isTerminal()) {
			// Terminal test comes first so a win found exactly at the horizon is scored as a win.
			return terminalState(state, depth);
		} else if (depth == searchDepth) {
			return heuristic(state);
		}
		
		// Same value as MIN_VAL.
		int v = -(1<<30) + 1;
		final int[] recommended = state.recommendedMoveOrder(-1,searchDepth, depth, -1);
		for (int moveIndex : recommended) {
			// Each child starts from its own copy so siblings see the same position.
			Heuristic nextState = state.deepCopy();
			nextState.applyNthAction(moveIndex);
			Line myLine = new Line();
			// When the mover keeps the turn, the score is not negated and the window is kept.
			boolean isSamePlayer = state.getOwner() == nextState.getOwner();
			int score = isSamePlayer ? 
					+ negamax(nextState, depth+1, myLine, alpha, beta) : 
					-  negamax(nextState, depth+1, myLine, -beta, -alpha);
			if (score > v) {
				v = score;
				alpha = Math.max(alpha, score);
				if (alpha >= beta) {
					// Fail-hard cutoff: the caller only learns the value is at least beta.
					return beta;
				} else {
					parentLine.merge(moveIndex, myLine);  //Parent's PV is best child's PV.
				}
			} 
		}
		// Fail-hard result, never outside [alpha, beta].
		return alpha;
	}

	/**
	 * Simple heuristic evaluation of game state from point of view of state.getOwner().
	 * @param state Game state to evaluate.
	 * @return Heuristic value of state.
	 */
	private final static int heuristic(Heuristic state) {
		final Heuristic d = (Heuristic) state.deepCopy();
		final int[] scores = d.calcHeuristics();
		int score = 0;
		// Index 0 is skipped; e.g. scores [0,40,25] for owner 1 give 40 - 25 = 15.
		for(int p = 1; p<scores.length; p++)
			score += (p == state.getOwner()) ? scores[p] : -scores[p];
		return score;
	}

	private final static int terminalState(Heuristic state, int depth) {
		// Depth is taken off a win and added to a loss, so a win at depth 2 (MAX_VAL - 2048) beats
		// one at depth 4, and losses are put off. Any other mcScore result counts as 0.
		switch(state.mcScore(state.getOwner())) {
		case -1: //Loss
			return MIN_VAL + depth * WIN_DILUTION_FACTOR;
		case 0:  //Draw
			return 0;
		case 1:  //Win
			return MAX_VAL - depth * WIN_DILUTION_FACTOR;
		}
		return 0;
	}
	
	/**
	 * Simple name for toString().
	 */
	@Override
	public String toString() {
		return "Negamini(external)";
	}

	@Override
	public boolean isCompatible(Searchable game) {
		return game.isHeuristic();
	}
}
