package aiai.core.domain.game;

import aiai.core.action.ActionInstance;

import java.util.List;

/**
 * A game whose board can be changed directly, outside normal play.
 */
public interface EditableGame extends Game {

	/**
	 * Generate simple edits to the current state of the board.
	 */
	public List<? extends ActionInstance> generateEdits();

	/**
	 * Apply an edit action.
	 */
	public void applyEdit(ActionInstance edit);
}
