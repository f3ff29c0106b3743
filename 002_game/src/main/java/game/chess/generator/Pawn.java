/*
 * Delegates ordinary steps, captures, threats, setup and rule changes to a PawnNoEp and adds en
 * passant in generate. After the regular moves, it checks whether the last move was a multi-cell
 * pawn move that ended on an enemy pawn. It then looks along each capture direction for an empty
 * cell that move passed through, and adds an indirect capture of that pawn. threaten does not add
 * the en passant target.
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
 * Standard pawn: the moves of PawnNoEp plus en passant, the capture of an enemy pawn that has just
 * passed over a cell this pawn attacks, by moving to that cell.
 */
public final class Pawn implements Generator
{
	private final PawnNoEp moves;

	public Pawn(final int[][] stepDirections, final int[][] captureDirections)
	{
		moves = new PawnNoEp(stepDirections, captureDirections);
	}

	@Override
	public final void generate(final ChessEngine game, final PieceState pawn, final boolean isInCheck, final boolean justOne)
	{
		moves.generate(game, pawn, isInCheck, justOne);
		// A negative lastTo gives no cell to inspect, so en passant is skipped.
		if (!game.lastMoveWasMultiPawn() || game.lastTo() < 0)
			return;
		final PieceState victim = game.pieceForCell(game.lastTo());
		if (victim == null || victim.owner == pawn.owner || !victim.pieceType.isPawn())
			return;
		for (final int dirn : moves.captureDirections(pawn.owner))
		{
			// A negative adjacency means no cell in that direction.
			final int to = game.data.topology.adjacencies()[pawn.cell][dirn];
			// The landing cell must be one the last move passed through and must be empty. The
			// capture removes the piece on victim.cell, not on to.
			if (to >= 0 && game.isLastVia(to) && game.pieceForCell(to) == null)
				game.addIndirectCapture(pawn, pawn.cell, to, victim.cell);
		}
	}

	@Override
	public final void threaten(final ChessEngine game, final PieceState pawn, final ThreatMap threatMap)
	{
		moves.threaten(game, pawn, threatMap);
	}

	@Override
	public final void init(final ChessImmutables data, final Topology topology)
	{
		moves.init(data, topology);
	}

	@Override
	public final IBitBoard2D movesFrom(final ChessEngine game, final Piece pieceType, final int who, final int from, final boolean isAttacks)
	{
		return moves.movesFrom(game, pieceType, who, from, isAttacks);
	}

	@Override
	public final void describeMoves(final ChessEngine game, final Piece piece, final int who, final StringBuilder description)
	{
		moves.describeMoves(game, piece, who, description);
		description.append("<br/>May capture en passant a pawn that has just passed over a cell it attacks.<br/>");
	}

	@Override
	public void modifyRules(final ChessImmutables data)
	{
		moves.modifyRules(data);
	}
}
