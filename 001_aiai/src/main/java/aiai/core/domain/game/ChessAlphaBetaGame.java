/*
 * Marks a minimax game whose deep copy keeps this narrower type.
 */
package aiai.core.domain.game;

public interface ChessAlphaBetaGame extends MinimaxGame {

	public ChessAlphaBetaGame deepCopy();
}
