package game.hayward.ttykm.actions;

import aiai.core.action.ActionInstance;

import game.hayward.ttykm.TimeGame;

/**
 * An action of the time game that applies itself to the game state
 */
public interface TimeAction extends ActionInstance {
    /**
     * Applies this action's effect directly to the given game.
     */
    void apply(final TimeGame game);
}
