/*
 * Generates king moves: castling when the king has not moved, then one step to each neighbour cell
 * listed by the topology. Before addCastle is called, each castling requirement is checked against
 * the king's and partner's start and end cells, the extra cells that may not be attacked and the
 * cells that must be empty. threaten marks every neighbour as attacked, and marks as move targets
 * those a quiet move can reach. init caches, for each live cell, a board of adjacent cells in
 * data.extras under this instance. movesFrom only reads that cache, so init must run first.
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

public final class King implements Generator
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
				// Each condition is joined with &&, so once one fails the later isAttacked queries
				// are not made.
				boolean legal = king.cell == req.royalFrom;
				legal = legal && isValidEndpoint(game, req, req.royalTo);
                final PieceState rook = game.pieceForCell(req.allyFrom);
                // The partner piece at allyFrom must exist, be unmoved and belong to the king's
                // owner.
                legal = legal && rook != null && !rook.hasMoved
    					&& rook.owner == king.owner;
				legal = legal && isValidEndpoint(game, req, req.allyTo);
				legal = legal && !game.isAttacked(req.royalFrom);
				legal = legal && !game.isAttacked(req.royalTo);
				for (final int cell : req.noChecks)
				{
					legal = legal && !game.isAttacked(cell);
				}
				for (final int cell : req.isEmpty)
				{
					legal = legal && isValidEndpoint(game, req, cell);
					// The labelled continue skips the remaining empty-cell checks and the
					// addCastle step for this requirement.
					if (!legal) continue castles;
				}
				if (legal)
				{
					game.addCastle(req);
					// In justOne mode one action suffices, so generation returns once the list is
					// non-empty.
					if (justOne && !game.isEmptyActionsList()) return;
				}
			}
		}
		// simple moves
		for (final int to : game.topology().neighbours()[from])
		{
			// A capture is tried only where a quiet move is illegal, so at most one action is
			// added per neighbour.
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
		// Cells holding the castling king or partner count as empty, since both pieces move away.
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
		for (final int to : game.topology().neighbours()[from])
		{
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
		final IBitBoard2D[] movesFrom = new IBitBoard2D[topology.cellCount()];
		for (final int cell : topology.liveCells())
		{
			movesFrom[cell] = data.bbContext.createBitBoard2D(cell);
			// allAdjacent builds the board of cells next to the starting one, and that board
			// replaces it in the array.
			movesFrom[cell] = movesFrom[cell].allAdjacent(data.bbContext);
		}
		data.extras.put(this, movesFrom);
	}

	@Override
	public final IBitBoard2D movesFrom(final ChessEngine game,
			final Piece pieceType, final int who, final int from,
			final boolean isAttacks)
	{
		final IBitBoard2D[] movesFrom = (IBitBoard2D[])game.data.extras.get(this);
		// Returns the cached board itself, the same one for every player, piece type and isAttacks
		// value.
		return movesFrom[from];
	}

	@Override
	public final void describeMoves(final ChessEngine game,
			final Piece piece, final int who, final StringBuilder description)
	{
		description.append("Steps one space in any direction, "
				+ "cannot move into or through check.<br/>");
		// The castling options are listed only when this player has at least one.
		if (game.data.castling[who].length > 0)
		{
			description.append("Special moves: ");
			for (final CastlingRequirements req : game.data.castling[who])
			{
				description.append("<br/>");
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
