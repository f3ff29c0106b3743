package search.parallel;

/**
 * Position data, stores information about a specific position to avoid 
 * duplicating position-specific work
 */
public class ABParallelPosHashEntry { 
	/**
	 * Sentinel returned by checkLastVisit on a miss; a real stored value equal to
	 * Integer.MIN_VALUE would be indistinguishable from a miss.
	 */
	public static final int CACHE_MISS = Integer.MIN_VALUE;
	
	public final long hash;
	public volatile int collisionCt;
	
	public ABParallelPosHashEntry(long hash) {
		this.hash = hash;

	}
	
	//Store the depth, max depth, alpha and beta bounds when the last visit was done to this node
	private volatile int lastSearchDepth=-1;
	private volatile int lastTreeDepth=-1;
	/**
	 * Initial window of +/-(MAX_VALUE/2) leaves headroom so negating or offsetting scores never
	 * overflows int.
	 */
	private volatile int lb=-Integer.MAX_VALUE/2, ub=Integer.MAX_VALUE/2, lastV=0;
	
	/**
	 * Sets this node's last visit and updates the result and depth then returns the result
	 * 
	 * @param searchMaxDepth - final depth we counted up to this search pass
	 * @param depthFromRoot - depth of node from the root (0 is same as root)
	 * @param v - value from this node's last visit
	 * @param min - lower bound of alpha/beta values last visit
	 * @param max - upper bound of alpha/beta Range last visit
	 * @return v 
	 */
	public synchronized int setHistory(int searchMaxDepth, int depthFromRoot, int v, int min, int max) {
		this.lastSearchDepth=searchMaxDepth;
		this.lastTreeDepth=depthFromRoot;
		this.lb=min;
		this.ub=max;
		this.lastV=v;
		return v;
	}
	
	/** Sees if checking the hash entry we find it is a used position and we can return the last calculation without having to recalc
	 * @param searchMaxDepth - final depth we count up to this search pass
	 * @param depthFromRoot - depth this pos was discovered in the tree, in plys from the root
	 * @param min
	 * @param max
	 * @return Integer.MIN_VALUE if there is no last visit info available or we cannot use the info, last V if we can use last visit evaluation
	 */
	public synchronized int checkLastVisit(int searchMaxDepth, int depthFromRoot, int min, int max) {
		// A hit needs the same pass depth, the same ply from the root and the identical alpha/beta
		// window; a value stored under a narrower window is only a bound, so any difference is
		// treated as a miss.
		if (lastSearchDepth == searchMaxDepth && lastTreeDepth == depthFromRoot) //same depth?
			if (lb == min && ub == max) //this will be an exact return, v will be accurate
				return lastV;
		return CACHE_MISS;
	}

	private volatile int lineMove=-1;
	
	/**@return index of move used to get to depth, then the move at depth, etc
	 */
	public int getLineMove() {
		return lineMove;
	}

	/**@param lineMove - index of the move used to get to depth, then move at depth, etc 
	 */
	public void setLineMove(int lineMove) {
		this.lineMove = lineMove;
	}
	
	private volatile int heuristicValue; 

	public int getHeuristicValue() {
		return heuristicValue;
	}

	public void setHeuristicValue(int heuristicValue) {
		this.heuristicValue = heuristicValue;
	}
	
	private volatile int bestMove=-1;

	public int getBestMove() {
		return bestMove;
	}

	public void setBestMove(int bestMove) {
		this.bestMove = bestMove;
	}
	
	private volatile int lastKiller=-1;

	public int getLastKiller() {
		return lastKiller;
	}

	public void setLastKiller(int lastKiller) {
		this.lastKiller = lastKiller;
	}
	
}
