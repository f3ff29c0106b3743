package game.chess.end;

import game.chess.ChessEngine;
import game.chess.piece.PieceState;

/**
 * A way for the game to end, checked after every action for the player to move.
 */
public interface EndCondition
{
	/** sets the result if the condition holds */
	void apply(ChessEngine game);

	/** adds the condition's heuristic terms; state may be null */
	void addToScores(ChessEngine game, PieceState state, double[] scores);

	/**
	 * Text for the terms of state's owner; empty when there are none.
	 */
	String explainScores(ChessEngine game, PieceState state);

	/** whether this condition considers the player to be in check */
	boolean isCheck(ChessEngine game, int who);
}
