package game.chess.eval;

import game.chess.ChessEngine;
import game.chess.piece.PieceState;

/**
 * Scores added for a piece during search, on top of the incremental piece-square scores.
 */
public interface SearchtimeEvaluator
{
	/**
	 * scores is indexed by player number, from 1.
	 */
	void addToScores(ChessEngine game, PieceState state, double[] scores);

	String explainScores(ChessEngine game, PieceState state);
}
