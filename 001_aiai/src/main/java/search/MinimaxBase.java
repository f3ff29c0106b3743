package search;

import aiai.core.domain.Domain;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.utility.json.JSONUtilities;

import java.util.Map;
import java.util.Random;

import search.book.Book;
import search.node.Node;

/**
 * Base of the depth-first (minimax / alpha-beta) searches over heuristic games.
 */
public abstract class MinimaxBase extends BaseSearch implements DebuggableSearch {

	protected Node rootNode;
	/**
	 * The player searched for (the player to move at the root).
	 */
	protected int activePlayer;
	/**
	 * Positions evaluated in the current search.
	 */
	protected int iterations;
	protected WorkerListener listener;
	/**
	 * Deepest iteration; zero or less means no depth limit.
	 */
	public int maxDepth = -1;
	protected Random rand = new Random();
	/**
	 * Keeps the nodes below the root (for the AB explorer).
	 */
	protected boolean debug;

	protected abstract void resetSearch(MinimaxGame domain);

	protected abstract String continueSearch(WorkerListener listener, MinimaxGame domain, Book endings)
			throws Exception;

	@Override
	final void resetSearch(final Domain domain) {
		// The cast fails for a domain that is not a MinimaxGame; isCompatible screens for this.
		resetSearch((MinimaxGame) domain);
	}

	@Override
	protected final String continueSearch(final WorkerListener listener, final Domain domain, final Book endings)
			throws Exception {
		return continueSearch(listener, (MinimaxGame) domain, endings);
	}

	@Override
	public void init(final Map<String, Object> params) {
		super.init(params);
		maxDepth = JSONUtilities.findInt(params, "searchDepth", defaults());
	}

	@Override
	public Map<String, Object> defaults() {
		final Map<String, Object> defaults = super.defaults();
		defaults.put("searchDepth", maxDepth);
		return defaults;
	}

	/**
	 * Quiet set-up with a depth and a time limit (either -1 for none).
	 */
	public void initForAnalysis(final int searchDepth, final double maxSearchSecs) {
		final Map<String, Object> params = defaults();
		params.put("searchDepth", searchDepth);
		params.put("maxSearchSecs", maxSearchSecs);
		params.put("quietMode", Boolean.TRUE);
		init(params);
	}

	@Override
	public void prepareForDebug(final Map<String, Object> params) {
		// params are ignored; only the flag is set.
		debug = true;
	}

	@Override
	public boolean isCompatible(final Domain game) {
		return game instanceof MinimaxGame && game.isHeuristic();
	}

	/**
	 * Score of a finished game for the active player: a win at depth d scores 2^30-1 - d*100000.
	 */
	protected int terminalState(final MinimaxGame domState, final int depth) {
		iterations++;
		// Shallower wins score higher. Depth 2 gives 1073741823 - 200000 = 1073541823. The product
		// stays positive only while depth is below 10738.
		return domState.mcScore(activePlayer) * (1073741823 - depth * 100000);
	}

	/**
	 * Heuristic score for the active player: own score minus the others'.
	 */
	protected int heuristic(final MinimaxGame domState, final int depth) {
		iterations++;
		final int[] scores = domState.calcHeuristics();
		int score = 0;
		// Slot 0 is skipped as unused. With activePlayer 2 and scores {_, 5, 8, 1}, the result is
		// -5 + 8 - 1 = 2.
		for (int p = 1; p < scores.length; p++) {
			score += p == activePlayer ? scores[p] : -scores[p];
		}
		return score;
	}
}
