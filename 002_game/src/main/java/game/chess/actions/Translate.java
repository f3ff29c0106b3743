package game.chess.actions;

import aiai.core.domain.Domain;

import game.chess.ChessEngine;

/**
 * A quiet move of one piece to an empty cell.
 */
public final class Translate extends MoveAction
{
	public Translate(int from, int to)
	{
		// Never promotes.
		super(from, to, null);
	}

	@Override
	public String notation(Domain resolver)
	{
		return notation(resolver, false);
	}

	@Override
	public void apply(ChessEngine game)
	{
		// The cell to must be empty; captures are Capture.
		game.movePiece(from, to);
	}

	@Override
	public int priority(ChessEngine game)
	{
		return basePriority(game);
	}
}
