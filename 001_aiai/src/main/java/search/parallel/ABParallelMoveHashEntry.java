package search.parallel;

/**
 * Data class for storing new and old butterfly table values for use with history butterfly heuristic
 */
public class ABParallelMoveHashEntry {
	/**
	 * Hash of the move this entry was created for; final so it stays fixed once the entry is in
	 * the table.
	 */
	public final long hash;
	public int histValue;
	public int butterflyValue;
	public long counterMove;
	
	public ABParallelMoveHashEntry(long hash) {
		this.hash = hash;
	}

}
