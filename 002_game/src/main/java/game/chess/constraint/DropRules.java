package game.chess.constraint;

import game.chess.ChessEngine;
import game.chess.piece.PieceState;

/**
 * Shared tests of the drop constraints.
 */
final class DropRules
{
	/** the piece just dropped, or null if the move was not a drop */
	static PieceState dropped(ChessEngine game)
	{
		// A negative lastAdd means the last move placed no piece.
		return game.lastAdd() < 0 ? null : game.pieceForCell(game.lastAdd());
	}

	static int file(ChessEngine game, int cell)
	{
		// gridPos[0] is the file.
		return game.topology().getCell(cell).gridPos[0];
	}

	/** pieces of the dropped piece's owner on its file that match */
	static int countOnFile(ChessEngine game, PieceState dropped, java.util.function.Predicate<PieceState> match)
	{
		int count = 0;
		final int file = file(game, dropped.cell);
		// Only the dropper's own pieces are counted, and the dropped piece is among them.
		for (PieceState s : game.pieceStates[dropped.owner])
			if (file(game, s.cell) == file && match.test(s))
				count++;
		return count;
	}
}
