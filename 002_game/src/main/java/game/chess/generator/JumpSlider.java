/*
 * Generates moves for a slider that may pass over up to maxJumps impassable cells on each ray.
 * generate tries a capture and a quiet move at every ray cell, counting blockers and stopping at
 * the one past the limit. threaten uses the same count to mark attacks, then marks x-ray threats
 * until the next blocker. movesFrom returns either only the first cell of each ray or the whole
 * ray, ignoring occupancy.
 */
package game.chess.generator;

import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.ChessImmutables;
import game.chess.ThreatMap;
import game.chess.piece.ChessConstants;
import game.chess.piece.Piece;
import game.chess.piece.PieceState;

/**
 * Sliding piece that may jump over a limited number of pieces.<br>
 */
public final class JumpSlider implements Generator
{
	/**
	 * For each player, list of directions along whose rays the piece can move
	 */
	private final int[][] directions;

	/**
	 * Max number of impassable cells the piece may pass over along a ray
	 */
	private final int maxJumps;

	public JumpSlider(final int[][] directions,
			final int maxJumps)
	{
		this.directions = directions;
		this.maxJumps = maxJumps;
	}

	@Override
	public final void generate(final ChessEngine game,
			final PieceState slider, final boolean isInCheck,
			final boolean justOne)
	{
		final int from = slider.cell;
		for (final int dirn : directions[slider.owner-1])
		{
			int skips = 0;
	        // Rays come precomputed from the topology, listed outward from the piece's cell.
	        for (final int to : game.topology().radials()[from][dirn])
	        {
                if (game.canCapture(slider, to))
	        		game.addCapture(slider, from, to);

				if (game.isLegalPassiveEndpoint(slider, to))
		        	game.addTranslate(slider, from, to);

				if (game.isPassable(slider, to)) continue;

				// impassable, unless we can skip over
				if (skips++ < maxJumps) continue;

				// can't jump any more
				break;
	        }
		}
	}


	@Override
	public final void threaten(final ChessEngine game,
			final PieceState slider, final ThreatMap threatMap)
	{
		final int from = slider.cell;
		threatMap.piecePresent(slider);
		for (final int dirn : directions[slider.owner-1])
		{
			int skips = 0;
	        for (final int to : game.topology().radials()[from][dirn])
	        {
	        	// Cells are attacked until the blocker count passes maxJumps; with maxJumps 1 the
	        	// second blocker is still attacked and raises skips to 2, after which cells are
	        	// only threatened until the next impassable one.
	        	if (skips <= maxJumps)
	        	{
		        	threatMap.attack(slider, to);
		        	if (game.isPassable(slider, to))
		            	threatMap.moveTo(slider, to);
		        	else skips++;
	        	}
	        	else
	        	{
		        	threatMap.threaten(slider, to);
		        	// see if we have to add the step after the enemies
					if (!game.isPassable(slider, to)) break;
	        	}
	        }
		}
	}


	@Override
	public final IBitBoard2D movesFrom(
			final ChessEngine game, final Piece pieceType, final int who,
			final int from, final boolean isAttacks)
	{
		final IBitBoard2D temp = game.data.bbContext.createBitBoard2D();
		// For attacks only the first cell of each ray is reported, which is the adjacent cell in
		// each direction.
		if (isAttacks)
		{
			for (final int dirn : directions[who-1])
	        {
	        	final int[] ray = game.topology().radials()[from][dirn];
	        	if (ray.length > 0) temp.set(ray[0]);
	        }
			return temp;
		}
		for (final int dirn : directions[who-1])
		{
			for (final int to : game.topology().radials()[from][dirn])
			{
				temp.set(to);
			}
		}
        return temp;
	}

	@Override
	public final void init(final ChessImmutables data, final Topology topology)
	{
	}

	@Override
	public final void describeMoves(final ChessEngine game,
			final Piece piece, final int who, final StringBuilder description)
	{
		description.append
			("May jump over " + maxJumps + " pieces during its sliding moves.");
		description.append("Slides ");
		// Direction sets are compared by reference against the shared ChessConstants arrays, so
		// any other array takes the direction-name branch.
		if(directions == ChessConstants.ORTHOGONALS)
		{
			description.append(" orthogonally");
		}
		else if(directions == ChessConstants.DIAGONALS)
		{
			description.append(" diagonally");
		}
		else if(directions == ChessConstants.ALL_DIRECTIONS)
		{
			description.append(" in any direction");
		}
		else for(final int dirn : directions[who-1])
		{
			if(dirn == directions[who-1][0])
			{
			}
			else description.append(",");
			if(dirn == directions[who-1][directions[0].length - 1])
			{
				description.append(" or ");
			}
			description.append(game.topology().directionName(dirn));
		}
	}

	@Override
	public void modifyRules(final ChessImmutables data)
	{
	}
}
