package game.chess.turn;

import game.chess.ChessEngine;

/**
 * Decides, after each action, whether the turn passes to the next player.
 */
public interface TurnChanger
{
	/**
	 * Asked after each action. True hands the turn on; false lets the mover act again.
	 */
	boolean isChange(ChessEngine game);
}
