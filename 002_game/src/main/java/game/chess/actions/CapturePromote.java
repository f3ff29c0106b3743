package game.chess.actions;

import aiai.core.domain.Domain;

import game.chess.ChessEngine;
import game.chess.piece.Piece;

/**
 * A move, capturing on cap unless cap is negative, that changes the mover to newType.
 */
public final class CapturePromote extends MoveAction
{
	final int cap;

	public CapturePromote(int from, int to, int cap, Piece newType)
	{
		super(from, to, newType);
		this.cap = cap;
	}

	@Override
	public String notation(Domain resolver)
	{
		// A negative cap marks a promotion without capture, so the notation uses "-" instead of
		// "x".
		return notation(resolver, cap >= 0);
	}

	@Override
	public void apply(ChessEngine game)
	{
		game.moveCapturePromote(from, to, cap, newType);
	}

	@Override
	public int priority(ChessEngine game)
	{
		// A non-capture has no victim cell to look up, so it falls back to the base weight.
		return cap >= 0 ? capturePriority(game, cap) : basePriority(game);
	}
}
