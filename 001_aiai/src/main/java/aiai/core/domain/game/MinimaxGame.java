package aiai.core.domain.game;

import search.Heuristic;

/**
 * Some searches require the state of a Game to be able to determine
 * if it has been visited before; others need a general 'goodness of
 * state' heuristic.
 */
public interface MinimaxGame extends Game, Heuristic {

	/**
	 * Narrows the copy type so searches keep the heuristic on the copy.
	 */
	MinimaxGame deepCopy();
}
