package search;

/**
 * Receives progress from a search and lets the caller ask it to stop.
 */
public interface WorkerListener {

	/**
	 * Called by a search before it starts its work.
	 */
	void startWork(int endPoint);

	/**
	 * Progress on a 0..1000 scale.
	 */
	void reportProgress(int stage);

	void reportProgress(String msg);

	/**
	 * A message plus the current principal variation (the first len entries of path).
	 */
	void reportProgress(String msg, int[] path, int len);

	/**
	 * Polled by searches; UCT checks it once per iteration.
	 */
	boolean isStopRequested();

	void endWork(String msg);

	void stop();
}
