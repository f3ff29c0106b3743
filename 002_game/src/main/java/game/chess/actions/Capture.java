package game.chess.actions;

import aiai.core.domain.Domain;

import game.chess.ChessEngine;

/**
 * A move that captures the piece on cap, which is the destination or (en passant and the like)
 * another cell.
 */
public final class Capture extends MoveAction
{
	final int cap;

	public Capture(int from, int to, int cap)
	{
		// Never promotes; promoting captures are CapturePromote.
		super(from, to, null);
		this.cap = cap;
	}

	@Override
	public String notation(Domain resolver)
	{
		return notation(resolver, true);
	}

	@Override
	public void apply(ChessEngine game)
	{
		// A victim on the destination is an ordinary capture. Otherwise the piece on cap is
		// removed and the mover still lands on to.
		if (cap == to)
			game.moveCapture(from, to);
		else
			game.indirectCapture(from, to, cap);
	}

	@Override
	public int priority(ChessEngine game)
	{
		return capturePriority(game, cap);
	}
}
