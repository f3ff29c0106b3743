package search.hash;

/**
 * Move data for the history, butterfly and countermove heuristics.
 */
public class ABMoveHashEntry extends HashEntry {
	public int histValue;
	public int butterflyValue;
	/**
	 * All three values are 0 until set.
	 */
	public long counterMove;
}
