package search.hash;

/**
 * Position data for MTD(f): the bounds found at the current search depth, best move and killer.
 */
public class MTDfHashEntry extends HashEntry {
	/**
	 * Equal to 2^30 - 1, which leaves headroom so sums and negations of bounds stay inside int.
	 */
	private static final int INFINITY = 1073741823;

	public int chosen = -1;
	public int lastKiller = -1;
	public int lowerbound = -INFINITY;
	public int upperbound = INFINITY;
	/**
	 * 0 means not yet computed.
	 */
	public int heuristicValue;
	private int searchDepth = -1;

	/**
	 * Stores the bound that v proves for the window (alpha, beta) and returns v.
	 */
	public int update(final int v, final int alpha, final int beta) {
		// A fail-low result is an upper bound, a fail-high result a lower bound, and a value
		// inside the window is exact.
		if (v <= alpha) {
			upperbound = v;
		} else if (v >= beta) {
			lowerbound = v;
		} else {
			lowerbound = v;
			upperbound = v;
		}
		return v;
	}

	/**
	 * Bounds hold for one search depth only; a new depth clears them.
	 */
	public void resetIfSearchDepthChanged(final int newSearchDepth) {
		// searchDepth starts at -1, so the first call always resets.
		if (searchDepth != newSearchDepth) {
			searchDepth = newSearchDepth;
			lowerbound = -INFINITY;
			upperbound = INFINITY;
		}
	}
}
