/*
 * Chooses a move by iterative-deepening negamax with alpha-beta pruning on a deep copy of a
 * Heuristic game. search resets the tables and deadline, then startNegamax runs full-window passes
 * at searchDepth 0, 1, 2 and so on. Deepening stops when a pass proves a win or loss, when a
 * timeout or stop request aborts a pass, or when the last pass's duration suggests the next one
 * would overrun. Each finished pass leaves a principal-variation Line whose first move is the
 * answer. positionTable and moveTable persist across passes and feed getOrder, which tries likely
 * cutoff moves first.
 */
package solvaza;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import search.ExternalSearchV1;
import search.Heuristic;
import search.Searchable;
import search.WorkerListener;

public final class Negamax implements ExternalSearchV1
{
	private static final int REPORT_INTERVAL_MS = 100;

	/**
	 * Scores stay within plus or minus (2^30 - 1), so negating any score in negamax cannot
	 * overflow an int.
	 */
	private static final int MAX_VAL = (1 << 30) - 1;
	private static final int MIN_VAL = -MAX_VAL;

	/**
	 * Each ply moves a terminal score 1024 toward zero, so a win at depth 2 (MAX_VAL - 2048)
	 * outranks a win at depth 5 (MAX_VAL - 5120).
	 */
	private static final int WIN_DILUTION_FACTOR = 1024;

	/**
	 * A root score past either bound is a decided result within 100 plies, and startNegamax stops
	 * deepening on it.
	 */
	private static final int LOSS_THRESHOLD = MIN_VAL + 100 * WIN_DILUTION_FACTOR;
	private static final int WIN_THRESHOLD =  MAX_VAL - 100 * WIN_DILUTION_FACTOR;

	private double searchMaxSeconds;

	static class TimeoutException extends Exception {
		static final long serialVersionUID = 1;
	}


	/**
	 * The idea here is to re-run search using
	 * the branches that were completed in
	 * the previous (full) pass using the principal
	 * variation (PV) to prioritize and speed
	 * up search.
	 */
	static class Line {
		/**
		 * moves[0] is the root move that search returns; each mvHashes entry is the XOR of parent
		 * and child state hashes, which getOrder compares with relativeActionHash.
		 */
		int[] moves = new int[0];
		long[] mvHashes = new long[0];

		void merge(final int mv, final long relHash, final Line childLine) {
			moves = new int[childLine.moves.length + 1];
			System.arraycopy(childLine.moves, 0, moves, 1, childLine.moves.length);
			moves[0] = mv;

			mvHashes = new long[childLine.mvHashes.length+1];
			System.arraycopy(childLine.mvHashes, 0, mvHashes, 1, childLine.mvHashes.length);
			mvHashes[0] = relHash;
		}
	}

	/**
	 * histValue counts cutoffs this move caused, and butterflyValue counts the times it was tried
	 * before some other move's cutoff.
	 */
	static class Move {
		int histValue;
		int butterflyValue;
		int counterMove;
	}

	/**
	 * Action indexes remembered per state hash: the last move that improved the node's score, and
	 * the last move that caused a cutoff. -1 means none yet.
	 */
	public static class Position {
		int bestMove = -1;
		int lastKiller = -1;
	}







	private int iterations = 0;
	private int activePlayer = 0;
	private WorkerListener listener;
	private long reportT = -1L;
	private long startT;
	private long stopT;

	private int searchDepth;

	public static class Range {
		public int minValue;
		public int maxValue;
		public Range(final int minValue, final int maxValue) {
			this.minValue = minValue;
			this.maxValue = maxValue;
		}
	}

	private Map<Long, Move> moveTable = new HashMap<Long, Move>();
	private Map<Long, Position> positionTable = new HashMap<Long, Position>();
	private Line pv;

	@Override
	public int search(final WorkerListener workerListener, final Map<String,Object> parameters, final Searchable game)
	{
		final Heuristic domain = (Heuristic) game.deepCopy();
		this.listener = workerListener;
		this.activePlayer = domain.getOwner();
		this.iterations = 0;
		moveTable.clear();
		positionTable.clear();

		this.searchDepth = 0;
		this.pv = null;

		domain.prepareForSearch();

		final Number duration = (Number) parameters.get("searchDuration(s)");
		searchMaxSeconds = (duration == null ? 1.0 :
				duration.doubleValue());

		startT = System.currentTimeMillis();
		stopT = (long) (startT + (double) searchMaxSeconds*1000);

		if (listener != null)
			listener.startWork(1000);


		// A timeout leaves pv at the last finished pass. The method returns -1 only when no
		// finished pass produced a move.
		startNegamax(domain);
		if (pv != null && pv.moves.length > 0)
			return pv.moves[0];

		System.out.println("Search " + toString() + " failed.");
		return -1;
	}

	private void startNegamax(final Heuristic game)
	{
		while(true) {
			try {
				final Heuristic state = game.deepCopy();
				final Line passV = new Line();

				final long start = System.currentTimeMillis();
				long lastSearchT = 0;

				final int score = negamax(state, 0, passV, MIN_VAL, MAX_VAL);

				lastSearchT = System.currentTimeMillis()-start;

				pv = passV;

				if (score < LOSS_THRESHOLD || score > WIN_THRESHOLD) {
					break;
				}

				// Assumes a deeper pass takes at least as long as the last one, so it does not
				// start a pass that would likely end past stopT.
				if (System.currentTimeMillis() + lastSearchT > stopT)  {
					break;
				}
			} catch (TimeoutException e) {
				break;
			}
			searchDepth++;
		}		
	}

	private Position getOrCreatePos(final long hash) {
		final Long key = Long.valueOf(hash);
		Position pos = positionTable.get(key);
		if (pos == null) {
			pos = new Position();
			positionTable.put(key, pos);
		}
		return pos;		
	}
	private Move getOrCreateMove(final long hash) {
		final Long key = Long.valueOf(hash);
		Move pos = moveTable.get(key);
		if (pos == null) {
			pos = new Move();
			moveTable.put(key, pos);
		}
		return pos;		
	}


	private int negamax(Heuristic state, final int depth, final Line parentLine,
			int alpha, final int beta)
					throws TimeoutException
	{
		// These checks run at every node, so an abort unwinds the whole pass and pv keeps the
		// previous result.
		if (System.currentTimeMillis() > stopT)
			throw new TimeoutException();

		if (listener != null) {			
			if (listener.isStopRequested())
				throw new TimeoutException();
		}

		if (state.isTerminal()) {
			return terminalState(state, depth);
		}

		final Position entry = getOrCreatePos(state.hash());

		// Pass 0 always returns here at the root, so getOrder and report, which read pv, never run
		// before pv is first set.
		if (depth == searchDepth)
			return heuristic(state);


		int v = MIN_VAL;

		final int[] order = getOrder(state, entry, depth);

		for (int moveIndex:order) { // move order is tricky
			final Heuristic nextState = state.deepCopy();

			nextState.applyNthAction(moveIndex);
			final Line myLine = new Line();

			final boolean isSamePlayer = state.getOwner() == nextState.getOwner();
			// if the same player moves again, the score keeps its sign and the window stays as is
			final int score = (isSamePlayer ? 
					negamax(nextState, depth+1, myLine, alpha, beta) :
						-negamax(nextState, depth+1, myLine, -beta, -alpha));

			// Improving v is enough to update bestMove and this node's line, even while the score
			// is still below alpha.
			if (score > v) {
				v = score;
				alpha = Math.max(alpha, score);
				// On a fail-hard cutoff, earlier-tried moves gain butterfly counts and this move
				// gains a history point. It also becomes the killer and the counter move for the
				// previous move, and beta is returned.
				if (alpha >= beta)
				{
					for(final int mv:order) {
						if (mv == moveIndex) break;
						final long hash = state.relativeActionHash(mv);
						final Move mvEntry = getOrCreateMove(hash);
						mvEntry.butterflyValue++;
					}
					final long hash = (state.relativeActionHash(moveIndex));
					final Move mvEntry = getOrCreateMove(hash);
					mvEntry.histValue++;
					entry.lastKiller = moveIndex;

					getOrCreateMove((state.lastHashDelta())).counterMove = moveIndex;

					return beta;	
				}
				parentLine.merge(moveIndex, (nextState.hash() ^ state.hash()), myLine); 
				entry.bestMove = moveIndex;
			}
		}

		report(alpha,beta,depth);

		return alpha;
	}

	private int[] getOrder(Heuristic state, final Position entry, final int depth)
	{
		final int actionCount = state.numActions();
		final boolean[] isInList = new boolean[actionCount];
		final int[] results = new int[actionCount];
		int pos=0;

		final int[] order = state.recommendedMoveOrder(activePlayer, searchDepth, depth, 
				-1);

		// The match is by ply only: any move whose relative hash equals the PV entry for this
		// depth goes first, whatever line led here.
		if (depth < pv.moves.length) {
			for (int mv=0;mv < actionCount;mv++) {
				if (isInList[mv] || pv.mvHashes[depth] != state.relativeActionHash(mv)) continue;

				results[pos++] = mv;
				isInList[mv] = true;
			}
		}

		final int counter = getOrCreateMove(state.lastHashDelta()).counterMove;
		for (int mv=0;mv < actionCount;mv++) {
			if (isInList[mv] || counter != state.relativeActionHash(mv)) continue;

			results[pos++] = mv;
			isInList[mv] = true;
		}

		final int bestReponse = entry.bestMove;
		// Stored indexes are range-checked against this state's action count before they are used.
		if (bestReponse >= 0 && bestReponse < isInList.length && !isInList[bestReponse]) {
			results[pos++] = bestReponse;
			isInList[bestReponse] = true;
		}

		final int k = entry.lastKiller;
		if (k >= 0 && k < isInList.length && !isInList[k]) {
			results[pos++] = k;
			isInList[k] = true;
		}		

		for (int mv=0;mv < actionCount;mv++) {
			if (isInList[mv]) continue;

			final Move mvEntry = getOrCreateMove(state.relativeActionHash(mv));
			if (mvEntry.butterflyValue < mvEntry.histValue) {
				results[pos++] = mv;
				isInList[mv] = true;
			}
		}


		// An action absent from both the recommended order and every earlier step is never
		// searched, and the array is trimmed to pos.
		for (int mv:order) {
			if (isInList[mv]) continue;
			results[pos++] = mv;
			isInList[mv] = true;
		}
		if (pos == results.length) return results;
		return Arrays.copyOf(results, pos);
	}





	private void report(final int alpha, final int beta, final int depth)
	{
		if (listener == null) return;		

		if (reportT == -1 || System.currentTimeMillis() - reportT >= REPORT_INTERVAL_MS) {
			reportT = System.currentTimeMillis();

			listener.reportProgress(new StringBuilder("its=").append(iterations)
					.append(", score=").append(alpha).append("<=v<=").append(beta)
					.append(", ply=").append(depth).toString(),
					Arrays.copyOf(pv.moves, pv.moves.length), depth);

			
			// The elapsed time is scaled to the 1000 units given to startWork: 500 ms into a 2 s
			// budget gives 500 / 2.0 = 250.
			listener.reportProgress((int) ((System.currentTimeMillis() - startT) / searchMaxSeconds));
		}
	
	
	}

	@Override
	public String toString()
	{
		return "Negamax(external)";
	}

	private int heuristic(final Heuristic state) 
	{
		iterations++;

		final Heuristic d = state.deepCopy();

		// calcHeuristics runs on a copy. Index 0 is skipped, so scores {x, 5, 3} with owner 1 give
		// 5 - 3 = 2.
		final int[] scores = d.calcHeuristics();

		int score = 0;
		for(int p=1;p<scores.length;p++) {			
			score += (p == state.getOwner() ? scores[p] : -scores[p]);
		}
		return score;
	}

	private int terminalState(final Heuristic state, final int depth) 
	{
		iterations++;
		switch(state.mcScore(state.getOwner()))
		{
		case -1:
			// A loss at depth 4 scores MIN_VAL + 4096, so a later loss ranks above a sooner one.
			return MIN_VAL + depth * WIN_DILUTION_FACTOR;
		case 0:
			return 0;
		case 1:
			return MAX_VAL - depth * WIN_DILUTION_FACTOR;

		default: // any other score counts as a draw
			return 0;
		}
	}

	@Override
	public boolean isCompatible(final Searchable game) {
		// search casts the game to Heuristic, so only heuristic games are accepted.
		return game.isHeuristic();
	}
}
