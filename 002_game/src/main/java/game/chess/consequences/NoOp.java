/*
 * Consequence that does nothing, leaving the engine unchanged after any move.
 */
package game.chess.consequences;

import game.chess.ChessEngine;

/**
 * No side effects.
 */
public final class NoOp implements Consequence
{
	@Override
	public void applyConsequences(ChessEngine game, int from, int to, MoveType type)
	{
	}
}
