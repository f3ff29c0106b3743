package game.st.crosshairs.actions;

import aiai.core.action.ActionInstance;

import game.st.crosshairs.CrosshairsGame;

/**
 * An action that changes the planes or clouds of a {@link CrosshairsGame}.
 */
public interface PlaneAction extends ActionInstance
{
	/**
	 * Changes the given game's state.
	 */
	void apply(CrosshairsGame game);
}
