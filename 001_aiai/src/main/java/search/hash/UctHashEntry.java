package search.hash;

/**
 * Shared statistics of a state in graph UCT (see HashNode).
 */
public class UctHashEntry extends HashEntry {
	/**
	 * Meaningful only when isKnown is true.
	 */
	public boolean isKnown;
	/**
	 * Bit mask of winners, 1 << player, when known.
	 */
	public int winners;
	/**
	 * For example, players 0 and 2 both winning give winners = 5.
	 */
	public int visits;
	/**
	 * Moves to the known result; Integer.MAX_VALUE when unknown.
	 */
	public int depth = Integer.MAX_VALUE;
	public int score;
	public int scoreSq;
	public float mean;
	public float meanSq;
}
