/*
 * Generates moves for a slider that skips a fixed number of cells at the start of each ray and may
 * be limited to a maximum ray index. For each direction of the owning player, generate walks the
 * topology's precomputed ray from the piece. It ignores cells before minDistance, then adds
 * captures and quiet moves until the first impassable cell. threaten walks the same rays, marking
 * attacks up to and including the first blocker and then x-ray threats up to the next blocker.
 * movesFrom lists the ray cells the piece could reach if occupancy is ignored, and describeMoves
 * builds the rule text from the same fields.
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
 * Sliding piece that must hop over a number of squares at the start of its moves.<br>
 */
public final class HopSlider implements Generator
{
	/**
	 * For each player, list of directions along whose rays the piece can move
	 */
	private final int[][] directions;

	/**
	 * Number of squares at the start of each ray that are passed over
	 * without being checked
	 */
	private final int minDistance;
	/**
	 * Highest ray index, zero-based and inclusive, that may be reached; Integer.MAX_VALUE means no
	 * limit.
	 */
	private final int maxDistance;

	public HopSlider(final int[][] directions,
			final int minDistance, final int maxDistance)
	{
		this.directions = directions;
		this.minDistance = minDistance;
		this.maxDistance = maxDistance;
	}

	/**
	 * Slides without a distance limit.
	 */
	public HopSlider(final int[][] directions,
			final int minDistance)
	{
		// With MAX_VALUE the maxDistance test never ends the ray loops, so only the ray length
		// does.
		this(directions,minDistance,Integer.MAX_VALUE);
	}

	@Override
	public final void generate(final ChessEngine game,
			final PieceState slider, final boolean isInCheck,
			final boolean justOne)
	{
		final int from = slider.cell;
		// Owners are numbered from 1, so owner 1 uses directions[0].
		for (final int dirn : directions[slider.owner-1])
		{
			final int[] ray = game.topology().radials()[from][dirn];
			for (int distance = 0; distance < ray.length
					&& distance <= maxDistance; distance++)
			{
				final int to = ray[distance];

				// Cells before minDistance are not examined, so pieces there do not block; e.g.
				// minDistance 1 on ray [a,b,c] passes over a even if it is occupied and starts
				// checking at b.
				if (distance >= minDistance)
				{
					// Capture is tried before the passability test, so the first blocker can still
					// be taken before the ray stops there.
					if (game.canCapture(slider, to))
					{
						game.addCapture(slider, from, to);
					}
					if (!game.isPassable(slider, to)) break;

					if (game.isLegalPassiveEndpoint(slider, to))
						game.addTranslate(slider, from, to);
				}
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
			final int[] ray = game.topology().radials()[from][dirn];
			int skips = 0;
			for (int distance = 0; distance < ray.length
					&& distance <= maxDistance; distance++)
			{
				final int to = ray[distance];

				if (distance < minDistance) continue;

				// skips becomes 1 at the first impassable cell; from then on cells are only
				// threatened, and the walk ends at the next impassable one.
				if (skips == 0)
				{
					threatMap.attack(slider, to);
					if (game.isPassable(slider, to))
					{
						threatMap.moveTo(slider, to);
					}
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
	public final IBitBoard2D movesFrom(final ChessEngine game, final Piece pieceType, final int who,
			final int from, final boolean isAttacks)
	{
		final IBitBoard2D temp = game.data.bbContext.createBitBoard2D();
		// Only the non-attack query fills the board; for isAttacks the board comes back with no
		// cells set by this method.
		if (!isAttacks)
		{
			for (final int dirn : directions[who-1])
			{
				final int[] ray = game.topology().radials()[from][dirn];
				for (int distance = 0; distance < ray.length
						&& distance <= maxDistance; distance++)
				{
					final int to = ray[distance];

					// Occupancy is ignored, so this gives every cell the piece could reach on an
					// empty board between minDistance and maxDistance.
					if (distance >= minDistance) temp.set(to);
				}
			}
			return temp;
		}
		else
		{
			return temp;
		}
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
			("Must hop over " + minDistance + " squares at the start of its sliding moves.  ");
		description.append("Slides ");
		// Both -1 and Integer.MAX_VALUE are worded as unlimited, while 0 is worded using the
		// board's first dimension.
		if(maxDistance == -1
				|| maxDistance == Integer.MAX_VALUE)
		{
			description.append("any distance ");
		}
		else if(maxDistance == 0)
		{
			description.append("up to ")
				.append(game.topology().dimensions()[0])
				.append(" squares ");
		}
		else description.append("up to ")
			.append(maxDistance).append(" squares ");

		// The direction sets are compared by reference, so only the shared ChessConstants arrays
		// get the short wording; any other array falls through to listing direction names.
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
