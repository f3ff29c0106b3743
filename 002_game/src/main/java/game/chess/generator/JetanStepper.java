/*
 * Generates moves for a piece that makes an exact number of single steps, found by walking every
 * step path of that length from its cell. recurseAddSteps does the path search and is shared by
 * generate, threaten and movesFrom. Those three differ only in the occupancy board they pass: both
 * threat maps' occupied cells, the two players' piece cells, or an empty board. Each cell reached
 * at the final step becomes a capture or quiet move in generate, and an attack in threaten. Cells
 * along the way block the path unless canJump is set; the end cell is left to the engine's capture
 * and endpoint checks.
 */
package game.chess.generator;

import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.world.topology.Topology;

import game.chess.ChessEngine;
import game.chess.ChessImmutables;
import game.chess.ThreatMap;
import game.chess.piece.Piece;
import game.chess.piece.PieceState;

public final class JetanStepper implements Generator
{
	/**
	 * How many steps this piece makes
	 */
	private final int radius;
	/**
	 * whether it may pass over occupied intermediate cells
	 */
	private final boolean canJump;
	/**
	 * If true, the piece cannot capture
	 */
	private final boolean isPassive;
	/**
	 * Direction indices into the topology adjacency table, used for every step and shared by both
	 * players.
	 */
	private final int[] directions;

	/**
	 * @param radius The number of connected steps
	 * @param canJump whether we can pass over occupied intermediate cells
	 * @param isPassive whether the piece is unable to capture
	 */
	public JetanStepper(final int radius, final boolean canJump,
			final boolean isPassive,
			final int[] directions)
	{
		this.radius = radius;
		this.canJump = canJump;
		this.directions = directions;
		this.isPassive = isPassive;
	}

	@Override
	public final void generate(final ChessEngine game, final PieceState slider,
			final boolean isInCheck, final boolean justOne)
	{
		final ThreatMap myThreats = game.threatMaps.myThreatMap(slider.owner);
		final ThreatMap enemyThreats = game.threatMaps.enemyThreatMap(slider.owner);
		// The copy keeps the or below from changing this player's threat map.
		final IBitBoard2D occupied = myThreats.occupiedCells.deepCopy();
		occupied.or(enemyThreats.occupiedCells);
		final int from = slider.cell;

		final IBitBoard2D reachable = game.data.bbContext.createBitBoard2D();
		recurseAddSteps(game.topology(), reachable, occupied, from, -1, radius);
		// now convert to moves
		for (int to = reachable.nextSetBit(0); to >= 0;
				to = reachable.nextSetBit(to + 1))
		{
			// Passive pieces skip captures but still get quiet moves.
			if (!isPassive && game.canCapture(slider, to))
			{
				game.addCapture(slider, from, to);
			}
			if (game.isLegalPassiveEndpoint(slider, to))
			{
				game.addTranslate(slider, from, to);
			}
		}
	}


	/**
	 * Depth-first search in which each call tries one more step in every direction and records the
	 * cell only when that step is the last. For example, with radius 2 each free neighbour n of
	 * the start is expanded, and every neighbour of n except the start is set. The last argument
	 * stops a step straight back to the previous cell. The number of calls grows as the number of
	 * directions raised to the radius.
	 */
	private void recurseAddSteps(
			final Topology t,
			final IBitBoard2D reachable,
			final IBitBoard2D occupied,
			final int pos, final int last, final int stepsRemaining)
	{
		for (final int d : directions)
		{
			final int to = t.adjacencies()[pos][d];
			if (to < 0 || to == last) continue;
			if (stepsRemaining == 1) reachable.set(to);
			else if (canJump || !occupied.get(to))
				recurseAddSteps(t, reachable, occupied, to, pos, stepsRemaining-1);
		}
	}

	@Override
	public final void threaten(final ChessEngine game, final PieceState slider,
			final ThreatMap threatMap)
	{
		final int from = slider.cell;
		threatMap.piecePresent(slider);
		// Occupancy comes from the piece lists of players 1 and 2 rather than from the threat
		// maps.
		final IBitBoard2D occupied = game.data.bbContext.createBitBoard2D();
		for (int who = 1; who <= 2; who++)
		{
			for (final PieceState p : game.pieceStates[who])
				occupied.set(p.cell);
		}
		final IBitBoard2D reachable = game.data.bbContext.createBitBoard2D();
		recurseAddSteps(game.topology(), reachable, occupied, from, -1, radius);
		// now convert to threats
		for (int to = reachable.nextSetBit(0); to >= 0;
				to = reachable.nextSetBit(to + 1))
		{
			if (reachable.get(to)) threatMap.attack(slider, to);
			else threatMap.threaten(slider, to);
			if (game.isLegalPassiveEndpoint(slider, to))
				threatMap.moveTo(slider, to);
		}
	}


	@Override
	public final IBitBoard2D movesFrom(final ChessEngine game,
			final Piece pieceType, final int who, final int from,
			final boolean isAttacks)
	{
		final IBitBoard2D reachable = game.data.bbContext.createBitBoard2D();
		// An empty occupancy board blocks no path, giving every end cell reachable on an empty
		// board.
		final IBitBoard2D occupied = game.data.bbContext.createBitBoard2D();
		recurseAddSteps(game.topology(), reachable, occupied, from, -1, radius);
		return reachable;
	}

	@Override
	public final void init(final ChessImmutables data, final Topology topology)
	{
	}

	@Override
	public final void describeMoves(final ChessEngine game,
			final Piece piece, final int who,
			final StringBuilder description)
	{
		description.append("May make exactly " + radius +
				" consecutive steps.");
	}

	@Override
	public void modifyRules(final ChessImmutables data)
	{
	}


}
