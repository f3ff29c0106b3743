package search;

/**
 * Tags that describe a search; a HEURISTIC search needs a Heuristic domain.
 */
public enum SearchTypes {
	/**
	 * A search reports a set of these through searchTypes().
	 */
	ALGORITHMIC, BASIC, EXPERIMENTAL, HASHING, HEURISTIC, LEARNING, META, MONTE_CARLO, RANDOM_AWARE, STUPID, TREE
}
