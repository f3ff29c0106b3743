package search;

import java.util.Map;

/**
 * A special type that can do some of it's own exploration, such as MCTS.
 * It should mimic what the search will do without making any playouts. 
 */
public interface DebuggableSearch extends Search {
	/** Create new search objects and explore some nodes without playing any games.
	 */
	public void prepareForDebug(Map<String, Object> params);
}
