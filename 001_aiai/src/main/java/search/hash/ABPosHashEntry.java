package search.hash;

/**
 * Position data for alpha-beta: best move, killer, cached heuristic and the last visit.
 */
public class ABPosHashEntry extends HashEntry {
	/**
	 * -1 means no move stored yet.
	 */
	public int bestMove = -1;
	public int lastKiller = -1;
	/**
	 * 0 means not yet computed.
	 */
	public int heuristicValue;

	/**
	 * -1 until the first setHistory.
	 */
	public int lastSearchDepth = -1;
	public int lastTreeDepth = -1;
	public int lb;
	public int ub;
	public int lastV;

	/**
	 * Records the last visit (pass depth, depth from root, window) and returns v.
	 */
	public int setHistory(final int searchDepth, final int depthFromRoot, final int v, final int min, final int max) {
		lastSearchDepth = searchDepth;
		lastTreeDepth = depthFromRoot;
		lb = min;
		ub = max;
		lastV = v;
		return v;
	}
}
