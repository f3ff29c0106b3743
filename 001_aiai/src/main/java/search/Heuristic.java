package search;

/**
 * A searchable state that can be scored before it ends.
 */
public interface Heuristic extends Searchable {

	/**
	 * The covariant return lets copies keep the heuristic methods.
	 */
	@Override
	Heuristic deepCopy();

	/**
	 * One score per player, indexed by player number (slot 0 unused).
	 */
	int[] calcHeuristics();

	/**
	 * Whether the heuristic can be trusted here (no pending captures etc.); used by quiescence search.
	 */
	boolean isStable();
}
