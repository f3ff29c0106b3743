package game.hermetica.actions;

import aiai.core.action.ActionInstance;

import game.hermetica.Hermetica;

/**
 * An action of Hermetica, which changes the game itself.
 */
public interface HermeticaAction extends ActionInstance {

	/**
	 * Performs this action on the given game, changing its state in place.
	 */
	void applyMe(Hermetica game);
}
