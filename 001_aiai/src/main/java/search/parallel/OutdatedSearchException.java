package search.parallel;

/**
 * Thrown inside a worker's negamax when the shared context's update counter no longer matches the
 * one read at the start of the pass.
 */
public class OutdatedSearchException extends Exception {
	private static final long serialVersionUID = 4954078079429724337L;

	/**
	 * Base exception type for parallel searches, indicates the search context was updated and this search has been invalidated
	 */
	public OutdatedSearchException() {
	}

}
