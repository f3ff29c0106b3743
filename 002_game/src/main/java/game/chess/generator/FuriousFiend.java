/*
 * Generates Lion moves combined with line moves of up to three cells along each radial. generate
 * first offers single steps, out-and-back double steps and direct two-step jumps, using a dedup
 * board so that each direct destination is added once, and then adds line paths whose intermediate
 * stops are allowed only when they capture or quietly enter the promotion zone. threaten and
 * movesFrom use a cached jump area per cell, which init allocates in data.extras together with a
 * table mapping each nearby cell to its direction index, so init must run first.
 */
package game.chess.generator;

import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.ChessImmutables;
import game.chess.ThreatMap;
import game.chess.piece.Piece;
import game.chess.piece.PieceState;

import java.util.Arrays;

/**
 * Combines the Lion's double moves with Lion-Dog style moves of up to three steps along a line.
 */
public final class FuriousFiend implements Generator
{
	private final Object JUMPS = new Object();
	private final Object DIRECTIONS = new Object();
	private static final int MAX_STEPS = 3;

	@Override
	public final void generate(final ChessEngine game, final PieceState piece, final boolean isInCheck, final boolean justOne)
	{
		final Topology topology = game.data.topology;
		final int from = piece.cell;
		final IBitBoard2D promoZone = game.data.allPromotionCells[piece.owner];
		final IBitBoard2D dedup = game.data.bbContext.createBitBoard2D();
		// This loop mirrors the double-step handling of the Lion, using all neighbours instead of
		// a limited set of directions.
		for (final int p1 : topology.neighbours()[from])
		{
			if (game.isLegalPassiveEndpoint(piece, p1) || game.canCapture(piece, p1))
			{
				// A neighbour that was already added as a direct two-step jump from another first
				// step is not added again.
				if (!dedup.get(p1))
				{
					game.addMultiMove(piece, from, p1);
					dedup.set(p1);
				}

				for (final int p2 : topology.neighbours()[p1])
				{
					if (p2 == from || game.isLegalPassiveEndpoint(piece, p2) || game.canCapture(piece, p2))
					{
						game.addMultiMove(piece, from, p1, p2);
						if (p2 != from && !dedup.get(p2))
						{
							game.addMultiMove(piece, from, p2);
							dedup.set(p2);
						}
					}
				}
			}
			else
			{
				for (final int p2 : topology.neighbours()[p1])
				{
					if ((game.isLegalPassiveEndpoint(piece, p2) || game.canCapture(piece, p2)) && !dedup.get(p2))
					{
						game.addMultiMove(piece, from, p2);
						dedup.set(p2);
					}
				}
			}
		}
		for (final int[] direction : topology.radials()[from])
		{
			// Radials with fewer than two cells cannot hold a line move and are skipped.
			if (direction.length < 2)
				continue;
			// A step counts as interesting if it captures, or if it is a legal quiet move into the
			// promotion zone.
			final boolean r0_interesting = direction.length > 0 && interestingStep(game, piece, promoZone, direction[0]);
			final boolean r1_interesting = direction.length > 1 && interestingStep(game, piece, promoZone, direction[1]);
			final boolean r2_interesting = direction.length > 2 && interestingStep(game, piece, promoZone, direction[2]);
			// If the second cell is interesting and the first is interesting or empty, three paths
			// are added: to the second cell and back to the first, to the first and then the
			// second, and from the first to the second and back.
			if (direction.length > 1 && r1_interesting && (r0_interesting || game.isLegalPassiveEndpoint(piece, direction[0])))
			{
				game.addMultiMove(piece, piece.cell, direction[1], direction[0]);
				game.addMultiMove(piece, piece.cell, direction[0], direction[1]);
				game.addMultiMove(piece, piece.cell, direction[0], direction[1], direction[0]);
			}
			// A third cell that can be reached adds a direct line move there, plus versions that
			// stop on the first and/or second cell when those stops are interesting.
			if (direction.length > 2 && (r2_interesting || game.isLegalPassiveEndpoint(piece, direction[2])))
			{
				game.addMultiMove(piece, piece.cell, direction[2]);
				if (r0_interesting)
					game.addMultiMove(piece, piece.cell, direction[0], direction[2]);
				if (r1_interesting)
					game.addMultiMove(piece, piece.cell, direction[1], direction[2]);
				if (r0_interesting && r1_interesting)
					game.addMultiMove(piece, piece.cell, direction[0], direction[1], direction[2]);
			}
		}
	}

	@Override
	public final void threaten(final ChessEngine game, final PieceState piece, final ThreatMap threatMap)
	{
		threatMap.piecePresent(piece);
		final IBitBoard2D jumps = jumpsFrom(game, piece.cell);
		for (int to = jumps.nextSetBit(0); to >= 0; to = jumps.nextSetBit(to + 1))
		{
			if (to == piece.cell)
				continue;
			threaten(game, piece, threatMap, to);
		}
	}

	private static boolean interestingStep(final ChessEngine game, final PieceState piece, final IBitBoard2D promoZone, final int cell)
	{
		// A cell on which a capture is possible is interesting at once, without the promotion-zone
		// check.
		if (!game.canCapture(piece, cell))
		{
			if (!game.isLegalPassiveEndpoint(piece, cell))
				return false;
			if (!promoZone.get(cell))
				return false;
		}
		return true;
	}

	private final static void threaten(final ChessEngine game, final PieceState stepper, final ThreatMap threatMap, final int to)
	{
		if (to >= 0 && game.isLegalPassiveEndpoint(stepper, to))
			threatMap.moveTo(stepper, to);
		if (to >= 0)
			threatMap.attack(stepper, to);
	}

	@Override
	public final IBitBoard2D movesFrom(final ChessEngine game, final Piece pieceType, final int who, final int from, final boolean isAttacks)
	{
		return jumpsFrom(game, from);
	}

	private final IBitBoard2D jumpsFrom(final ChessEngine game, final int from)
	{
		final IBitBoard2D[] jumpMap = (IBitBoard2D[]) game.data.extras.get(JUMPS);
		// Built lazily: the cells within two King steps, minus the start cell, plus the cell at
		// index 2 of each radial (three steps away), since ridx is capped below MAX_STEPS.
		if (jumpMap[from] == null)
		{
			final IBitBoard2D seed = game.data.bbContext.createBitBoard2D(from);
			final IBitBoard2D one = seed.allAdjacentInclusive(game.data.bbContext);
			final IBitBoard2D two = one.allAdjacentInclusive(game.data.bbContext);
			two.andNot(seed);
			jumpMap[from] = two;
			for (final int[] direction : game.topology().radials()[from])
				for (int ridx = 2; ridx < direction.length && ridx < MAX_STEPS; ridx++)
					jumpMap[from].set(direction[ridx]);
		}
		// The cache is copied, so callers may change the returned board.
		return jumpMap[from].deepCopy();
	}

	@Override
	public final void init(final ChessImmutables data, final Topology topology)
	{
		final IBitBoard2D[] jumpMap = new IBitBoard2D[topology.cellCount()];
		data.extras.put(JUMPS, jumpMap);
		// directionLookup[from][cell] holds the direction index of cell when it lies within the
		// first MAX_STEPS cells of a radial from from, and -1 everywhere else; for example, the
		// cell two steps along direction 3 maps to 3.
		final int[][] directionLookup = new int[topology.cellCount()][topology.cellCount()];
		for (int cell = 0; cell < topology.cellCount(); cell++)
			Arrays.fill(directionLookup[cell], -1);
		for (final int from : topology.liveCells())
		{
			for (int dirn = 0; dirn < topology.numDirections(); dirn++)
			{
				final int[] direction = topology.radials()[from][dirn];
				for (int idx = 0; idx < direction.length && idx < MAX_STEPS; idx++)
					directionLookup[from][direction[idx]] = dirn;
			}
		}
		data.extras.put(DIRECTIONS, directionLookup);
	}

	@Override
	public final void describeMoves(final ChessEngine game, final Piece piece, final int who, final StringBuilder description)
	{
		description.append("May move as a Lion or as a Lion-Dog.");
	}

	@Override
	public void modifyRules(final ChessImmutables data)
	{

	}
}
