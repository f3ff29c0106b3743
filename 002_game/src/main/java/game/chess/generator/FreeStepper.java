/*
 * Generates moves for a piece that may make up to radius King steps through empty cells, capturing
 * only on its final cell. generate collects the occupied cells from both sides' threat maps and
 * lets ChessGenUtils.steppingDestinations work out the reachable cells, then offers a capture
 * and/or a quiet move on each one. threaten and movesFrom both consider a fixed area of cells
 * within two King steps, however large radius is.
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
 * <p>
 * A FreeStepper may move up to radius consecutive King steps.
 * </p>
 * <p>
 * It may capture only at the end of its path.
 * </p>
 */
public final class FreeStepper implements Generator
{
	private final int radius;

	public FreeStepper(final int radius)
	{
		this.radius = radius;
	}

	@Override
	public final void generate(final ChessEngine game, final PieceState slider, final boolean isInCheck, final boolean justOne)
	{
		final int from = slider.cell;
		// Both boards are copied into one set of occupied cells, since a step may not pass through
		// a piece of either side.
		final ThreatMap myThreats = game.threatMaps.myThreatMap(slider.owner);
		final ThreatMap enemyThreats = game.threatMaps.enemyThreatMap(slider.owner);
		// The copy keeps the OR from changing the threat map's own occupancy board.
		final IBitBoard2D occupied = myThreats.occupiedCells.deepCopy();
		occupied.or(enemyThreats.occupiedCells);
		final IBitBoard2D reachable = ChessGenUtils.steppingDestinations(game, slider, occupied, radius);
		for (int to = reachable.nextSetBit(0); to >= 0; to = reachable.nextSetBit(to + 1))
		{
			// A reachable cell is tested separately for a capture and for a quiet move, so either
			// or both may be added.
			if (game.canCapture(slider, to))
				game.addCapture(slider, from, to);

			if (game.isLegalPassiveEndpoint(slider, to))
				game.addTranslate(slider, from, to);
		}
	}

	@Override
	public final void threaten(final ChessEngine game, final PieceState slider, final ThreatMap threatMap)
	{
		final int from = slider.cell;
		threatMap.piecePresent(slider);
		// Growing the starting cell twice gives every cell within two King steps, for example a 5
		// by 5 block centred on an interior cell.
		IBitBoard2D extent = game.data.bbContext.createBitBoard2D(from);
		extent = extent.allAdjacentInclusive(game.data.bbContext);
		extent = extent.allAdjacentInclusive(game.data.bbContext);
		final IBitBoard2D occupied = game.data.bbContext.createBitBoard2D();
		// Occupancy is rebuilt here from the piece lists of players 1 and 2, not from the threat
		// maps.
		for (int who = 1; who <= 2; who++)
			for (final PieceState p : game.pieceStates[who])
				occupied.set(p.cell);
		final IBitBoard2D reachable = ChessGenUtils.steppingDestinations(game, slider, occupied, radius);
		for (int to = extent.nextSetBit(0); to >= 0; to = extent.nextSetBit(to + 1))
		{
			if (from != to)
			{
				// Cells within the area that the stepping search can reach are recorded as
				// attacks, and the rest are recorded with threaten instead.
				if (reachable.get(to))
					threatMap.attack(slider, to);
				else
					threatMap.threaten(slider, to);
				if (game.isLegalPassiveEndpoint(slider, to))
					threatMap.moveTo(slider, to);
			}
		}
	}

	@Override
	public final IBitBoard2D movesFrom(final ChessEngine game, final Piece pieceType, final int who, final int from, final boolean isAttacks)
	{
		// A new board is built on every call, so callers may change the result freely.
		IBitBoard2D lionIsland = game.data.bbContext.createBitBoard2D(from);
		lionIsland = lionIsland.allAdjacentInclusive(game.data.bbContext);
		lionIsland = lionIsland.allAdjacentInclusive(game.data.bbContext);
		return lionIsland;
	}

	@Override
	public final void init(final ChessImmutables data, final Topology topology)
	{

	}

	@Override
	public final void describeMoves(final ChessEngine game, final Piece piece, final int who, final StringBuilder description)
	{
		description.append("May make " + radius + " consecutive King steps in any direction, but may only capture once.");

	}

	@Override
	public void modifyRules(final ChessImmutables data)
	{

	}
}
