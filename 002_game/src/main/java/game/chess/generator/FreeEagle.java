/*
 * Generates Lion-style double moves restricted to a per-player set of directions, then hands the
 * same piece to a secondary generator for its further moves. directions is indexed by owner minus
 * one, and each entry lists the direction indices that both the first and the second step may use.
 * generate and threaten both delegate to the secondary after their own work, and movesFrom ORs the
 * secondary's area into a cached jump area. init must run first, because it creates the
 * per-player, per-cell cache that movesFrom fills lazily, and it also initialises the secondary.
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
 * Makes Lion-like double moves in the directions given for each player, in addition to the moves
 * of a secondary generator.
 */
public final class FreeEagle implements Generator
{
	/**
	 * The key is a per-instance object, so two FreeEagle instances keep separate caches in
	 * data.extras.
	 */
	private final Object JUMPS = new Object();
	private final int[][] directions;
	private final Generator secondary;

	public FreeEagle(final int[][] directions, final Generator secondary)
	{
		this.directions = directions;
		this.secondary = secondary;
	}

	@Override
	public final void generate(final ChessEngine game, final PieceState piece, final boolean isInCheck, final boolean justOne)
	{
		final Topology topology = game.data.topology;
		final int from = piece.cell;
		// Records cells already offered as a direct jump, so a destination reachable through
		// several intermediate cells is added once.
		final IBitBoard2D dedup = game.data.bbContext.createBitBoard2D();
		for (final int dirn : directions[piece.owner - 1])
		{
			final int p1 = topology.adjacencies()[from][dirn];
			// A negative adjacency means there is no cell in that direction.
			if (p1 < 0)
				continue;
			if (game.isLegalPassiveEndpoint(piece, p1) || game.canCapture(piece, p1))
			{
				// Stopping on the first cell is offered as a move of its own before any second
				// steps are tried.
				game.addMultiMove(piece, from, p1);

				for (final int dirn2 : directions[piece.owner - 1])
				{
					final int p2 = topology.adjacencies()[p1][dirn2];
					// p2 equal to from allows an out-and-back move that goes to p1 and returns to
					// the start, typically capturing on p1.
					if (p2 >= 0 && (p2 == from || game.isLegalPassiveEndpoint(piece, p2) || game.canCapture(piece, p2)))
					{
						game.addMultiMove(piece, from, p1, p2);
						// Besides the path through p1, a direct jump to p2 is added, once only, so
						// that p2 can be reached without acting on p1.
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
				// The first cell cannot be entered, yet the piece may still jump over it to a
				// second cell that it can move to or capture on.
				for (final int dirn2 : directions[piece.owner - 1])
				{
					final int p2 = topology.adjacencies()[p1][dirn2];
					if (p2 >= 0 && (game.isLegalPassiveEndpoint(piece, p2) || game.canCapture(piece, p2)) && !dedup.get(p2))
					{
						game.addMultiMove(piece, from, p2);
						dedup.set(p2);
					}
				}
			}
		}
		secondary.generate(game, piece, isInCheck, justOne);
	}

	@Override
	public final void threaten(final ChessEngine game, final PieceState piece, final ThreatMap threatMap)
	{
		final Topology topology = game.data.topology;
		threatMap.piecePresent(piece);
		// The second cell along every radial is marked, not only along the configured directions,
		// and radials shorter than two cells are skipped.
		for (final int[] direction : topology.radials()[piece.cell])
		{
			if (direction.length > 1)
				threaten(game, piece, threatMap, direction[1]);
		}
		// The first cell is marked only along the directions this player may use.
		for (final int dirn : directions[piece.owner - 1])
		{
			final int[] direction = topology.radials()[piece.cell][dirn];
			if (direction.length > 0)
				threaten(game, piece, threatMap, direction[0]);
		}
		secondary.threaten(game, piece, threatMap);
	}

	/**
	 * Records an attack on any on-board cell and a move-to only where a quiet move there is legal.
	 */
	private final static void threaten(final ChessEngine game, final PieceState stepper, final ThreatMap threatMap, final int to)
	{
		if (to >= 0 && game.isLegalPassiveEndpoint(stepper, to))
			threatMap.moveTo(stepper, to);
		if (to >= 0)
			threatMap.attack(stepper, to);
	}

	@Override
	public final IBitBoard2D movesFrom(final ChessEngine game, final Piece pieceType, final int who, final int from,
			final boolean isAttacks)
	{
		final IBitBoard2D[][] jumpMap = (IBitBoard2D[][]) game.data.extras.get(JUMPS);
		// The jump area grows the starting cell twice with allDiagAdjacentInclusive and is cached
		// per player and cell; it does not depend on directions.
		if (jumpMap[who][from] == null)
		{
			jumpMap[who][from] = game.data.bbContext.createBitBoard2D(from);
			jumpMap[who][from] = jumpMap[who][from].allDiagAdjacentInclusive(game.data.bbContext);
			jumpMap[who][from] = jumpMap[who][from].allDiagAdjacentInclusive(game.data.bbContext);
		}
		// The cached board is copied, so ORing in the secondary's area leaves the cache unchanged.
		final IBitBoard2D result = jumpMap[who][from].deepCopy();
		result.or(secondary.movesFrom(game, pieceType, who, from, isAttacks));
		return result;
	}

	@Override
	public final void init(final ChessImmutables data, final Topology t)
	{
		// One row more than the number of players lets owner numbers starting at 1 index rows
		// directly.
		final IBitBoard2D[][] jumpMap = new IBitBoard2D[data.numPlayers + 1][t.cellCount()];
		data.extras.put(JUMPS, jumpMap);
		secondary.init(data, t);
	}

	@Override
	public final void describeMoves(final ChessEngine game, final Piece piece, final int who, final StringBuilder description)
	{
		description.append("May use the double-moving powers of the Lion in the ");
		// These comparisons use identity with the shared constant arrays; any other array falls
		// into the per-direction listing.
		if (directions == ChessConstants.ORTHOGONALS)
			description.append(" orthogonal directions.");
		else if (directions == ChessConstants.DIAGONALS)
			description.append(" diagonal directions.");
		else if (directions != ChessConstants.ALL_DIRECTIONS)
		{
			// Direction names are joined with commas, and " or " is inserted before the name that
			// matches the last entry of the first player's list.
			for (final int dirn : directions[who - 1])
			{
				if (dirn != directions[who - 1][0])
					description.append(",");
				if (dirn == directions[who-1][directions[0].length - 1])
					description.append(" or ");
				description.append(game.topology().directionName(dirn));
			}
		}
		else
			description.append(" orthogonal and diagonal directions.");
		secondary.describeMoves(game, piece, who, description);
	}

	@Override
	public void modifyRules(final ChessImmutables data)
	{

	}
}
