package game.chess.turn;

import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;

/**
 * Progressive chess: the first turn has one action, the second two, the third three, and so on.
 */
public final class Progressive implements TurnChanger
{
	public Progressive(final Object json, final Topology topology)
	{
	}

	/**
	 * E.g. on turn 2 the change comes once stepCount reaches 2, that is, on the third action.
	 */
	@Override
	public final boolean isChange(final ChessEngine game)
	{
		// turnCount counts completed turns, stepCount the actions already taken in this one
		return game.stepCount() >= game.turnCount();
	}
}
