package game.chess.turn;

import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;

/**
 * When, during their turn, a player makes one move, the turn is passed to
 * another player.
 *
 */
public final class DuckMoves implements TurnChanger {

	/**
	 * @param json	The JSON specifying the turn changer.
	 * @param topology	The topology being played on.
	 */
	public DuckMoves(final Object json, final Topology topology) {
		// Nothing to do
	}

	/**
	 * The turn passes as soon as one step has been taken this turn, so each player gets exactly
	 * one step before the turn moves on.
	 */
	@Override
	public final boolean isChange(final ChessEngine game) {
		return game.stepCount() >= 1;
	}
}
