package game.chess.turn;

import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;

/**
 * Chess-plus turns: one action per turn, except that a player who still has pieces to place while
 * the opponent has placed everything keeps the turn until done.
 */
public final class ChessPlus implements TurnChanger
{
	public ChessPlus(final Object json, final Topology topology)
	{
	}

	private static boolean holdsPieces(final ChessEngine game, final int who)
	{
		for (int count : game.getOff()[who])
			if (count > 0)
				return true;
		return false;
	}

	@Override
	public final boolean isChange(final ChessEngine game)
	{
		final int who = game.getOwner();
		// Next player after who, wrapping from the last agent back to player 1.
		final int other = who == game.numAgents() ? 1 : who + 1;
		// The turn stays only while the mover still holds pieces off the board and the next player
		// holds none.
		return !(holdsPieces(game, who) && !holdsPieces(game, other));
	}
}
