package game.chess.constraint;

import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.piece.PieceState;

/**
 * Royal pieces of different players may not face each other on a file with nothing between
 * (the xiangqi "flying general" rule).
 */
public final class NoFacingKings implements Constraint
{
	/** north and south in SquareAll numbering */
	private static final int[] FILE_DIRECTIONS = { 1, 5 };

	@Override
	public boolean isForbidden(ChessEngine game)
	{
		return facing(game, FILE_DIRECTIONS);
	}

	/** true if a royal piece sees an enemy royal along one of the directions */
	static boolean facing(ChessEngine game, int[] directions)
	{
		final Topology t = game.topology();
		// Players are numbered from 1.
		for (int who = 1; who <= game.numAgents(); ++who)
		{
			for (PieceState royal : game.pieceStates[who])
			{
				if (!royal.pieceType.isRoyal())
					continue;
				for (int dirn : directions)
				{
					// Walk outward from the royal; empty cells are skipped.
					for (int cell : t.radials()[royal.cell][dirn])
					{
						final PieceState other = game.pieceForCell(cell);
						if (other == null)
							continue;
						// The first piece met decides: an enemy royal means facing, and any other
						// piece blocks the line.
						if (other.pieceType.isRoyal() && other.owner != who)
							return true;
						break;
					}
				}
			}
		}
		return false;
	}
}
