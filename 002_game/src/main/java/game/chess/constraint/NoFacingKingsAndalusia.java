package game.chess.constraint;

import game.chess.ChessEngine;

/**
 * Facing royals are forbidden along every line of the board's topology, not just files.
 */
public final class NoFacingKingsAndalusia implements Constraint
{
	@Override
	public boolean isForbidden(ChessEngine game)
	{
		// Directions 0 to numDirections-1 are all passed to the shared scan.
		final int[] all = new int[game.topology().numDirections()];
		for (int d = 0; d < all.length; ++d)
			all[d] = d;
		return NoFacingKings.facing(game, all);
	}
}
