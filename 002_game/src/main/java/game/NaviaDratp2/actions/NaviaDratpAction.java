package game.NaviaDratp2.actions;

import game.NaviaDratp2.NaviaDratpGame;

/** An action of Navia Dratp: it changes the game itself when applied. */
public interface NaviaDratpAction {
	/**
	 * Changes the given game in place.
	 */
	void apply(NaviaDratpGame game);

	int getPieceIndex();

	NDActionType actionType();

	boolean isCapture();
}
