package game.Shibumi;

import aiai.core.action.ActionInstance;

/**
 * An action of the Shibumi games, which changes the game's ball masks.
 */
public interface ShibumiAction extends ActionInstance {
	/**
	 * Changes the given game's ball masks in place.
	 */
	void apply(ShibumiGames game);
}
