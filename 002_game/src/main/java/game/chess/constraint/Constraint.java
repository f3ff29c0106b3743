package game.chess.constraint;

import game.chess.ChessEngine;

/**
 * A rule that forbids a move; tested on a copy of the position after the move, with the mover
 * still to move.
 */
public interface Constraint
{
	/**
	 * Returns true to reject the move that led to this position.
	 */
	boolean isForbidden(ChessEngine positionAfterMove);
}
