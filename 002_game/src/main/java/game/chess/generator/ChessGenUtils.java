package game.chess.generator;

import aiai.core.utility.bitboard.IBitBoard2D;

import game.chess.ChessEngine;
import game.chess.piece.PieceState;

public final class ChessGenUtils
{
	/**
	 * Cells reachable in up to radius king steps, each step passing only through empty cells; an
	 * occupied cell may end a path but not continue it. The start cell is not included.
	 */
	public static IBitBoard2D steppingDestinations(ChessEngine game, PieceState state, IBitBoard2D occupied, int radius)
	{
		final int[][] neighbours = game.topology().neighbours();
		final IBitBoard2D reached = game.data.bbContext.createBitBoard2D();
		IBitBoard2D frontier = game.data.bbContext.createBitBoard2D(state.cell);
		// A radius of zero or less returns an empty board. The loop also stops early once no empty
		// cell is left to grow from.
		for (int step = 0; step < radius && !frontier.isEmpty(); ++step)
		{
			final IBitBoard2D next = game.data.bbContext.createBitBoard2D();
			for (int cell = frontier.nextSetBit(0); cell >= 0; cell = frontier.nextSetBit(cell + 1))
			{
				for (int to : neighbours[cell])
				{
					// A cell keeps the step count at which it was first reached, so it is never
					// expanded twice.
					if (to == state.cell || reached.get(to))
						continue;
					reached.set(to);
					// An occupied cell is a destination but is never expanded, so paths stop on
					// it.
					if (!occupied.get(to))
						next.set(to);
				}
			}
			frontier = next;
		}
		return reached;
	}
}
