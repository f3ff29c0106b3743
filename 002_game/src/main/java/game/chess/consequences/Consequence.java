package game.chess.consequences;

import game.chess.ChessEngine;

/**
 * Side effects applied after each piece placement or move (for example atomic explosions).
 */
public interface Consequence
{
	/**
	 * Explosion acts only on the two CAPTURE kinds.
	 */
	enum MoveType { DROP, MOVE_NOPROMOTE, CAPTURE_NOPROMOTE, CAPTURE_PROMOTE, MOVE_PROMOTE, PROMOTE_ONLY }

	/** @param from -1 for drops */
	void applyConsequences(ChessEngine game, int from, int to, MoveType type);
}
