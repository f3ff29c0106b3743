package search.book;

import aiai.core.domain.Domain;

import java.util.Map;

/**
 * A table of known positions (openings or endings).
 */
public interface Book {

	/**
	 * @return the index of the book move, or -1 when the book has none.
	 */
	int getBestMoveFromPosition(Domain domain);

	/**
	 * Stats for the position, with "SortedNodeList" as a DisplayNode[].
	 */
	Map<String, Object> stats(Domain dom, int oIdx);

	/**
	 * Visits and score are looked up by position hash, not by domain.
	 */
	int getVisits(long hash);

	int getScore(long hash, int player);
}
