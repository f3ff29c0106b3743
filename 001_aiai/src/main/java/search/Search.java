package search;

import aiai.core.domain.Domain;

import java.util.EnumSet;
import java.util.Map;

import search.book.Book;
import search.node.Node;

/**
 * A move search. Stats keys: "Iterations", "Seconds", "Its/sec", "SortedNodeList", "NodeStats", "Depth", "PV".
 */
public interface Search {

	/**
	 * @return the description of the chosen action. listener and endings may be null.
	 */
	String search(WorkerListener listener, Domain domain, Book endings) throws Exception;

	/**
	 * Search on the opponent's time, from the position after the expected reply.
	 */
	void ponder(WorkerListener listener, Domain domain, Book endings, Node lastRoot, String lastMove) throws Exception;

	void init(Map<String, Object> params);

	/**
	 * Holds every key init reads, at its current value. Callers change entries and pass the map
	 * back to init.
	 */
	Map<String, Object> defaults();

	Map<String, Object> stats();

	/**
	 * May be null before the first search.
	 */
	Node rootNode();

	EnumSet<SearchTypes> searchTypes();

	boolean isSearchValid();

	boolean isCompatible(Domain game);
}
