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
 * Moves along straight lines in the given directions (row = player-1) through empty cells, up to
 * range cells, capturing the first enemy met: a rook, bishop or queen, or with a small range a
 * stepper such as a shogi general.
 */
public final class Slider implements Generator
{
	private final int[][] directions;
	/**
	 * Integer.MAX_VALUE means unlimited; the ray length still bounds it.
	 */
	private final int range;

	public Slider(final int[][] directions, final int range)
	{
		this.directions = directions;
		this.range = range;
	}

	public Slider(final int[][] directions)
	{
		this(directions, Integer.MAX_VALUE);
	}

	@Override
	public final void generate(final ChessEngine game, final PieceState slider, final boolean isInCheck, final boolean justOne)
	{
		final int from = slider.cell;
		// Row owner-1, so owner must be 1 or 2.
		for (final int dirn : directions[slider.owner - 1])
		{
			final int[] ray = game.topology().radials()[from][dirn];
			for (int i = 0; i < ray.length && i < range; ++i)
			{
				final int to = ray[i];
				// The first impassable cell ends the ray. It yields a capture only when canCapture
				// allows; otherwise nothing is added.
				if (!game.isPassable(slider, to))
				{
					if (game.canCapture(slider, to))
						game.addCapture(slider, from, to);
					// With justOne the search stops as soon as any action exists.
					if (justOne && !game.isEmptyActionsList()) return;
					break;
				}
				// A passable cell that is not a legal endpoint is still passed through, and the
				// ray goes on.
				if (game.isLegalPassiveEndpoint(slider, to))
				{
					game.addTranslate(slider, from, to);
					if (justOne && !game.isEmptyActionsList()) return;
				}
			}
		}
	}

	/**
	 * Cells up to and including the first piece are attacked; beyond it, up to and including the
	 * next piece, they are threatened (an x-ray through one piece, which marks pins).
	 */
	@Override
	public final void threaten(final ChessEngine game, final PieceState slider, final ThreatMap threatMap)
	{
		threatMap.piecePresent(slider);
		for (final int dirn : directions[slider.owner - 1])
		{
			final int[] ray = game.topology().radials()[slider.cell][dirn];
			boolean blocked = false;
			// Range also bounds the x-ray, so a one-step piece never threatens past its own cell.
			for (int i = 0; i < ray.length && i < range; ++i)
			{
				final int to = ray[i];
				final boolean passable = game.isPassable(slider, to);
				// Past the first blocker, cells are only threatened, never attacked or moved to.
				if (blocked)
				{
					threatMap.threaten(slider, to);
					if (!passable) break;
					continue;
				}
				threatMap.attack(slider, to);
				if (game.isLegalPassiveEndpoint(slider, to))
					threatMap.moveTo(slider, to);
				// The blocker itself is attacked; only the cells after it are x-rayed.
				blocked = !passable;
			}
		}
	}

	/** on an empty board, or with isAttacks on a full board (first cell of each line only) */
	@Override
	public final IBitBoard2D movesFrom(final ChessEngine game, final Piece pieceType, final int who, final int from, final boolean isAttacks)
	{
		final IBitBoard2D moves = game.data.bbContext.createBitBoard2D();
		for (final int dirn : directions[who - 1])
		{
			final int[] ray = game.topology().radials()[from][dirn];
			// With isAttacks only the first cell counts, whatever the range. A rook then marks at
			// most its four neighbours.
			final int limit = isAttacks ? Math.min(1, ray.length) : Math.min(range, ray.length);
			for (int i = 0; i < limit; ++i)
				moves.set(ray[i]);
		}
		return moves;
	}

	@Override
	public final void init(final ChessImmutables data, final Topology topology)
	{
	}

	@Override
	public void modifyRules(final ChessImmutables data)
	{
	}

	@Override
	public final void describeMoves(final ChessEngine game, final Piece piece, final int who, final StringBuilder description)
	{
		// A range of 1 reads as a step.
		description.append(range == Integer.MAX_VALUE ? "Slides any distance" : range == 1 ? "Steps one cell" : "Slides up to " + range + " cells");
		// These checks compare identity. An equal array built elsewhere, such as by
		// AllShogiPieces.dirs, falls through to listing direction names.
		if (directions == ChessConstants.ORTHOGONALS)
			description.append(" orthogonally");
		else if (directions == ChessConstants.DIAGONALS)
			description.append(" diagonally");
		else if (directions == ChessConstants.ALL_DIRECTIONS)
			description.append(" in any direction");
		else
		{
			description.append(" towards");
			for (final int dirn : directions[who - 1])
				description.append(" ").append(game.topology().directionName(dirn));
		}
		description.append(".<br/>");
	}
}
