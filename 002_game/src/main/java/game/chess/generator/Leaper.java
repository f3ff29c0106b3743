/*
 * Generates moves for leaping and riding pieces from per-cell landing lines that init builds once
 * and stores in data.extras under this generator. generate, threaten and movesFrom all walk those
 * lines; a leaper's line holds one cell and a rider's up to maxLeaps. Move and threat walks stop
 * at the first cell the engine reports as not passable.
 */
package game.chess.generator;

import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.ChessImmutables;
import game.chess.ThreatMap;
import game.chess.piece.Piece;
import game.chess.piece.PieceState;

/**
 * Leaps by fixed {dx,dy} shifts (given for player 1; player 2's are turned 180 degrees) over
 * anything in between: a knight. With maxLeaps above 1 it is a rider, repeating the same leap
 * along a line while the cells it lands on are empty (a nightrider).
 */
public final class Leaper implements Generator
{
	private final int[][] shifts;
	private final int maxLeaps;

	public Leaper(final int[][] shifts, final int maxLeaps)
	{
		this.shifts = shifts;
		this.maxLeaps = maxLeaps;
	}

	public Leaper(final int[][] shifts)
	{
		this(shifts, 1);
	}

	/** [who-1][cell][shift] = landing cells in order along the line */
	@Override
	public final void init(final ChessImmutables data, final Topology t)
	{
		// Two tables are built: index 0 uses the shifts as given, index 1 the same shifts negated.
		final int[][][][] lines = new int[2][t.cellCount()][shifts.length][];
		for (int who = 0; who < 2; ++who)
		{
			final int sign = who == 0 ? 1 : -1;
			for (final int cell : t.liveCells())
			{
				final int[] pos = t.getCell(cell).gridPos;
				for (int s = 0; s < shifts.length; ++s)
				{
					int[] line = new int[0];
					for (int k = 1; k <= maxLeaps; ++k)
					{
						final int x = pos[0] + sign * k * shifts[s][0];
						final int y = pos[1] + sign * k * shifts[s][1];
						// A line ends at the first leap that leaves the board or lands on a dead
						// cell. For example, shift (1,2) from (0,0) with maxLeaps 3 on 8x8 gives
						// (1,2), (2,4), (3,6).
						if (!t.onBoard(x, y) || t.deadCells()[t.calcCellId(x, y)])
							break;
						line = java.util.Arrays.copyOf(line, k);
						line[k - 1] = t.calcCellId(x, y);
					}
					lines[who][cell][s] = line;
				}
			}
		}
		// Keyed by this instance, so each Leaper must be initialised before its piece is generated
		// or evaluated.
		data.extras.put(this, lines);
	}

	private int[][] lines(final ChessEngine game, final int who, final int cell)
	{
		// Any owner other than 2 reads player 1's table.
		return ((int[][][][]) game.data.extras.get(this))[who == 2 ? 1 : 0][cell];
	}

	@Override
	public final void generate(final ChessEngine game, final PieceState leaper, final boolean isInCheck, final boolean justOne)
	{
		for (final int[] line : lines(game, leaper.owner, leaper.cell))
		{
			for (final int to : line)
			{
				// An allowed passive landing becomes a move, otherwise an allowed capture. The
				// walk continues either way while the cell is passable.
				if (game.isLegalPassiveEndpoint(leaper, to))
					game.addTranslate(leaper, leaper.cell, to);
				else if (game.canCapture(leaper, to))
					game.addCapture(leaper, leaper.cell, to);
				if (justOne && !game.isEmptyActionsList()) return;
				// Blocking is tested after adding, so an occupied cell can be captured but ends
				// the ride.
				if (!game.isPassable(leaper, to)) break;
			}
		}
	}

	@Override
	public final void threaten(final ChessEngine game, final PieceState leaper, final ThreatMap threatMap)
	{
		threatMap.piecePresent(leaper);
		for (final int[] line : lines(game, leaper.owner, leaper.cell))
		{
			for (final int to : line)
			{
				// Every landing cell is marked attacked, including one held by a friendly piece.
				threatMap.attack(leaper, to);
				if (game.isLegalPassiveEndpoint(leaper, to))
					threatMap.moveTo(leaper, to);
				if (!game.isPassable(leaper, to)) break;
			}
		}
	}

	@Override
	public final IBitBoard2D movesFrom(final ChessEngine game, final Piece pieceType, final int who, final int from, final boolean isAttacks)
	{
		final IBitBoard2D moves = game.data.bbContext.createBitBoard2D();
		for (final int[] line : lines(game, who, from))
			for (int i = 0; i < line.length && (i == 0 || !isAttacks); ++i)
				moves.set(line[i]);
		return moves;
	}

	@Override
	public void modifyRules(final ChessImmutables data)
	{
	}

	@Override
	public final void describeMoves(final ChessEngine game, final Piece piece, final int who, final StringBuilder description)
	{
		description.append(maxLeaps > 1 ? "Rides (repeated leaps along a line) by" : "Leaps by");
		for (final int[] s : shifts)
			description.append(" (").append(s[0]).append(",").append(s[1]).append(")");
		description.append(", jumping over any pieces in between.<br/>");
	}
}
