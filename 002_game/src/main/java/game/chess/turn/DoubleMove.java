package game.chess.turn;

import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;

/**
 * Two actions per turn, except the very first turn of the game which has one (as in Marseillais
 * chess, to offset the first player's advantage).
 */
public final class DoubleMove implements TurnChanger
{
	public DoubleMove(final Object json, final Topology topology)
	{
	}

	@Override
	public final boolean isChange(final ChessEngine game)
	{
		// The turn passes after the second action, or after the first on turn 0.
		return game.turnCount() == 0 || game.stepCount() >= 1;
	}
}
