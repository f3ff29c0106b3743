/*
 * Ends the turn after every action, so each player acts exactly once per turn; constructor
 * arguments are ignored.
 */
package game.chess.turn;

import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;

/**
 * One action per turn.
 */
public final class SingleMove implements TurnChanger
{
	public SingleMove(final Object json, final Topology topology)
	{
	}

	@Override
	public final boolean isChange(final ChessEngine game)
	{
		return true;
	}
}
