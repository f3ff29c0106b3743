package game.chess.actions;

import aiai.core.action.ActionInstance;
import aiai.core.action.ActionResolvesGraphically;

import game.chess.ChessEngine;

/**
 * An action of the chess engine; it changes the engine's position directly.
 */
public interface ChessAction extends ActionInstance, ActionResolvesGraphically
{
	/**
	 * Changes game itself rather than returning a new position.
	 */
	void apply(ChessEngine game);

	/** move ordering weight: lower values are searched first */
	int priority(ChessEngine game);
}
