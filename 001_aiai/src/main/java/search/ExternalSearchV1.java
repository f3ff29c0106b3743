package search;

import java.util.Map;

public interface ExternalSearchV1 {

	/**
	 * Names of some parameters that will be provided to the search.
	 */
	public static final String SEARCH_DURATION_S = "searchDuration(s)";

	/**
	 * Perform a search on the current state.
	 * 
	 * <p>
	 * Deep copies will be provided
	 * </p>
	 * 
	 * @param listener
	 *            An object to allow notification of partial states and return
	 *            of scores. Allows stopping and status checks.
	 * @param parameters
	 *            Map of parameter objects with the following essential values:
	 *            <ul>
	 *            <li> SEARCH_DURATION_S The number of seconds to run the search for.
	 *            </ul>
	 * @param searchable
	 *            The current state of play
	 * @return The integer index of the current node to apply - aka NodeIndex.
	 */
	int search(WorkerListener listener, Map<String, Object> parameters,
			Searchable searchable);

	/**
	 * Provide a short description of the search implementation used.
	 */
	@Override
	String toString();

	/**
	 * Check if search will work with this domain instance
	 */
	boolean isCompatible(Searchable searchable);

}
