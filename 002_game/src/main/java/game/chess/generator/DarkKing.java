/*
 * Generates moves and threats for a king-like piece that steps to any adjacent cell without regard
 * to check, plus any castling moves listed for its owner. generate first tries each castling entry
 * while the king is unmoved, then offers a quiet step or a capture into each neighbour, returning
 * early in justOne mode once the engine's action list is non-empty. threaten marks every neighbour
 * as attacked. init must run before movesFrom, since movesFrom reads the per-cell adjacency boards
 * that init stores in data.extras under this generator instance.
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

public final class DarkKing implements Generator
{
	@Override
	public final void generate(final ChessEngine game, final PieceState king, final boolean isInCheck, final boolean justOne)
	{
		final int from = king.cell;
		// Castling only checks that the cells involved are free; threats on them are not examined.
		if (!king.hasMoved)
		{
			for (final CastlingRequirements req : game.data.castling[king.owner])
			{
				// The king must stand on the entry's start cell; each cell checked here must be
				// empty or hold one of the two castling pieces, so an entry whose royalTo equals
				// allyFrom still passes.
				boolean requirementsMet = (king.cell == req.royalFrom) && isValidEndpoint(game, req, req.royalTo);
				final PieceState rook = game.pieceForCell(req.allyFrom);
				requirementsMet = requirementsMet && rook != null && (!rook.hasMoved) && rook.owner == king.owner;
				requirementsMet = requirementsMet && isValidEndpoint(game, req, req.allyTo);
				for (int empty : req.isEmpty)
					requirementsMet = requirementsMet && isValidEndpoint(game, req, empty);
				if (requirementsMet)
				{
					game.addCastle(req);
					// Stops as soon as any action exists, so justOne callers learn only whether a
					// move is possible.
					if (justOne && !game.isEmptyActionsList())
						return;
				}
			}
		}
		for (final int to : game.topology().neighbours()[from])
		{
			// A neighbour yields either a quiet step or a capture, never both; a cell that allows
			// neither adds nothing.
			if (game.isLegalPassiveEndpoint(king, to))
			{
				game.addTranslate(king, from, to);
				if (justOne && !game.isEmptyActionsList())
					return;
			}
			else if (game.canCapture(king, to))
			{
				game.addCapture(king, from, to);
				if (justOne && !game.isEmptyActionsList())
					return;
			}
		}

	}

	/**
	 * Treats a cell as free when it is empty or is the start cell of the king or the rook, because
	 * both pieces vacate their start cells during the castle.
	 */
	private static final boolean isValidEndpoint(final ChessEngine game, final CastlingRequirements req, final int cell)
	{
		if (cell != req.allyFrom && cell != req.royalFrom && game.pieceForCell(cell) != null)
			return false;
		return true;
	}

	@Override
	public final void threaten(final ChessEngine game, final PieceState king, final ThreatMap threatMap)
	{
		final int from = king.cell;
		threatMap.piecePresent(king);
		for (final int to : game.topology().neighbours()[from])
		{
			// Every neighbour is attacked even when occupied, whereas moveTo is recorded only
			// where a quiet step is legal.
			threatMap.attack(king, to);
			if (game.isLegalPassiveEndpoint(king, to))
				threatMap.moveTo(king, to);
		}
	}

	@Override
	public final void init(final ChessImmutables data, final Topology topology)
	{
		// Cells outside liveCells keep a null entry, so movesFrom must only be asked about live
		// cells.
		final IBitBoard2D[] movesFrom = new IBitBoard2D[topology.cellCount()];
		for (final int cell : topology.liveCells())
		{
			movesFrom[cell] = data.bbContext.createBitBoard2D(cell);
			movesFrom[cell] = movesFrom[cell].allAdjacent(data.bbContext);
		}
		data.extras.put(this, movesFrom);
	}

	@Override
	public final IBitBoard2D movesFrom(ChessEngine game, Piece pieceType, int who, int from, boolean isAttacks)
	{
		final IBitBoard2D[] movesFrom = (IBitBoard2D[]) game.data.extras.get(this);
		// The result depends only on the cell; pieceType, who and isAttacks are ignored.
		return movesFrom[from];
	}

	@Override
	public final void describeMoves(final ChessEngine game, final Piece piece, final int who, final StringBuilder description)
	{
		description.append("Steps one space in any direction; unlike a normal king, may move into or through check.<br/>");
		// Each castling entry is listed as its label followed by the king's and then the rook's
		// start and end cells, separated by HTML line breaks.
		if (game.data.castling[who].length > 0)
		{
			description.append("Special moves: ");
			for (final CastlingRequirements req : game.data.castling[who])
			{
				description.append("<br/>");
				description.append(req.label).append(": ").append(game.topology().cellToDescription(req.royalFrom)).append("->")
						.append(game.topology().cellToDescription(req.royalTo)).append(", ")
						.append(game.topology().cellToDescription(req.allyFrom)).append("->")
						.append(game.topology().cellToDescription(req.allyTo));
			}
		}
	}

	@Override
	public void modifyRules(final ChessImmutables data)
	{

	}
}
