package game.chess.actions;

import aiai.core.domain.Domain;

import game.chess.ChessEngine;
import game.chess.piece.Piece;

/**
 * A pawn's double (or triple) step; the cells passed over are recorded so that an enemy pawn may
 * take en passant on the next move.
 */
public final class PawnMultiMove extends MoveAction
{
	final int[] via;

	public PawnMultiMove(int from, int[] via, int to, Piece newType)
	{
		super(from, to, newType);
		this.via = via;
	}

	@Override
	public String notation(Domain resolver)
	{
		return notation(resolver, false);
	}

	@Override
	public void apply(ChessEngine game)
	{
		if (newType == null)
			game.movePiece(from, to);
		else
			game.moveCapturePromote(from, to, -1, newType);
		// Called after the piece has moved. It records the cells passed over and the landing cell
		// for an en passant reply.
		game.setMultiMoveFlags(via, to);
	}

	@Override
	public int priority(ChessEngine game)
	{
		return basePriority(game);
	}
}
