/*
 * Generates king moves over a twelve-entry adjacency table: castling first, then single steps to
 * each existing adjacent cell. generate checks each castling requirement for the owner against
 * occupancy and attack queries on the engine. It then tries a quiet move or a capture for each
 * adjacent cell, returning early once justOne is set and an action exists. threaten records the
 * same adjacent cells as attacks in a ThreatMap. init must run before movesFrom, because init
 * caches one bitboard per live cell in data.extras under this generator instance and movesFrom
 * only reads that cache.
 */
package game.chess.generator;

import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.world.topology.Topology;

import game.chess.CastlingRequirements;
import game.chess.ChessEngine;
import game.chess.ChessImmutables;
import game.chess.ThreatMap;
import game.chess.piece.Piece;
import game.chess.piece.PieceState;

public final class HexKing implements Generator
{
	@Override
	public final void generate(final ChessEngine game,
			final PieceState king, final boolean isInCheck,
			final boolean justOne)
	{
		final int from = king.cell;
		// castling
		if (!king.hasMoved)
		{
			castles: for (final CastlingRequirements req
					: game.data.castling[king.owner])
			{
				// All checks are folded into one flag joined with &&, so once a requirement fails
				// the later isAttacked queries are not made.
				boolean legal = king.cell == req.royalFrom;
				legal = legal && isValidEndpoint(game, req, req.royalTo);
                final PieceState rook = game.pieceForCell(req.allyFrom);
                legal = legal && rook != null && !rook.hasMoved
    					&& rook.owner == king.owner;
				legal = legal && isValidEndpoint(game, req, req.allyTo);
				// The king may not castle out of check or onto an attacked destination; noChecks
				// adds the cells it passes through.
				legal = legal && !game.isAttacked(req.royalFrom);
				legal = legal && !game.isAttacked(req.royalTo);
				for (final int cell : req.noChecks)
				{
					legal = legal && !game.isAttacked(cell);
				}
				for (final int cell : req.isEmpty)
				{
					legal = legal && isValidEndpoint(game, req, cell);
					// Leaving at the first blocked cell skips the addCastle step; the labelled
					// continue goes straight to the next requirement.
					if (!legal) continue castles;
				}
				if (legal)
				{
					game.addCastle(req);
					// With justOne the caller only needs to know some action exists, so generation
					// stops as soon as the list is non-empty.
					if (justOne && !game.isEmptyActionsList()) return;
				}
			}
		}
		// simple moves
		for (int dirn = 0; dirn < 12; dirn++)
		{
			final int to = game.topology().adjacencies()[from][dirn];
			// A negative entry marks a direction with no cell in it, such as past the board edge.
			if (to < 0) continue;
			// A capture is tried only where a quiet move is not legal, so each adjacent cell adds
			// at most one action.
			if (game.isLegalPassiveEndpoint(king, to))
			{
				game.addTranslate(king, from, to);
				if (justOne && !game.isEmptyActionsList()) return;
			}
			else if (game.canCapture(king, to))
			{
				game.addCapture(king, from, to);
				if (justOne && !game.isEmptyActionsList()) return;
			}
		}
	}

	private static final boolean isValidEndpoint(final ChessEngine game,
			final CastlingRequirements req, final int cell)
	{
		// The two castling pieces' own start cells count as free, because both leave them; e.g.
		// royalTo may equal allyFrom when king and partner swap.
		if (cell != req.allyFrom && cell != req.royalFrom)
		{
			if (game.pieceForCell(cell) != null) return false;
		}
		return true;
	}

	@Override
	public final void threaten(final ChessEngine game,
			final PieceState king, final ThreatMap threatMap)
	{
		final int from = king.cell;
		threatMap.piecePresent(king);
		for (int dirn = 0; dirn < 12; dirn++)
		{
			final int to = game.topology().adjacencies()[from][dirn];
			if (to < 0) continue;
			// Every adjacent cell is marked as attacked, occupied or not, while moveTo is limited
			// to cells where a quiet move is legal.
			threatMap.attack(king, to);
			if (game.isLegalPassiveEndpoint(king, to))
			{
				threatMap.moveTo(king, to);
			}
		}
	}


	@Override
	public final void init(final ChessImmutables data, final Topology topology)
	{
		// Indexed by cell number over all cells; only live cells get a board, and the other
		// entries stay null.
		final IBitBoard2D[] movesFrom = new IBitBoard2D[topology.cellCount()];
		for (final int cell : topology.liveCells())
		{
			movesFrom[cell] = data.bbContext.createBitBoard2D(cell);
			for (int dirn = 0; dirn < 12; dirn++)
			{
				final int to = topology.adjacencies()[cell][dirn];
				if (to < 0) continue;
				movesFrom[cell].set(to);
			}
		}
		data.extras.put(this, movesFrom);
	}

	@Override
	public final IBitBoard2D movesFrom(final ChessEngine game,
			final Piece pieceType, final int who, final int from,
			final boolean isAttacks)
	{
		// The same cached board is returned for every call with this from, whatever the piece
		// type, player or isAttacks flag.
		final IBitBoard2D[] movesFrom = (IBitBoard2D[])game.data.extras.get(this);
		return movesFrom[from];
	}

	@Override
	public final void describeMoves(final ChessEngine game,
			final Piece piece, final int who, final StringBuilder description)
	{
		description.append("Steps one space in any direction, "
				+ "cannot move into or through check.<br/>");
		if (game.data.castling[who].length > 0)
		{
			description.append("Special moves: ");
			for (final CastlingRequirements req : game.data.castling[who])
			{
				description.append("<br/>");
				// Each option reads as label: king start->end, partner start->end, using the
				// topology's cell descriptions.
				description.append(req.label).append(": ")
					.append(game.topology().cellToDescription(req.royalFrom))
					.append("->")
					.append(game.topology().cellToDescription(req.royalTo))
					.append(", ")
					.append(game.topology().cellToDescription(req.allyFrom))
					.append("->")
					.append(game.topology().cellToDescription(req.allyTo))
					;
			}
		}
	}

	@Override
	public void modifyRules(final ChessImmutables data)
	{
	}
}
