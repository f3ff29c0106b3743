/*
 * A move along path, whose last cell is the destination. Notation marks each step as a capture or
 * a plain step by what stands on that cell now, keyCells lists the start and then every path cell,
 * and apply hands the whole path to the engine's multiMove.
 */
package game.chess.actions;

import aiai.core.domain.Domain;

import game.chess.ChessEngine;
import game.chess.piece.Piece;

/**
 * A move through several cells (lion-like), capturing whatever stands on the path.
 */
public final class MultiStep extends MoveAction
{
	public final int[] path;

	public MultiStep(int from, int[] path, Piece newType)
	{
		// path must be non-empty, because its last element becomes to.
		super(from, path[path.length - 1], newType);
		this.path = path;
	}

	@Override
	public String notation(Domain resolver)
	{
		final ChessEngine game = (ChessEngine) resolver;
		final StringBuilder sb = new StringBuilder(game.pieceForCell(from).pieceType.notation());
		sb.append(game.topology().cellToDescription(from));
		for (int cell : path)
			sb.append(game.pieceForCell(cell) == null ? "-" : "x").append(game.topology().cellToDescription(cell));
		if (newType != null)
			sb.append("=").append(newType.notation());
		return sb.toString();
	}

	@Override
	public <T extends Domain> int[] keyCells(T resolver)
	{
		// For a move from cell 10 with path {11, 12}, the keys are {10, 11, 12}.
		final int[] keys = new int[path.length + 1];
		keys[0] = from;
		System.arraycopy(path, 0, keys, 1, path.length);
		return keys;
	}

	@Override
	public void apply(ChessEngine game)
	{
		game.multiMove(from, path, newType);
	}

	@Override
	public int priority(ChessEngine game)
	{
		// The result is the lowest value over any capture on the path, since lower values are
		// searched first.
		int best = basePriority(game);
		for (int cell : path)
			if (game.pieceForCell(cell) != null)
				best = Math.min(best, capturePriority(game, cell));
		return best;
	}
}
