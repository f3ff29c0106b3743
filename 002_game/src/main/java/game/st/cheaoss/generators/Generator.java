package game.st.cheaoss.generators;

import aiai.core.action.ActionInstance;

import game.st.cheaoss.CheaossGame;
import game.st.cheaoss.pieces.PieceState;

import java.util.List;

/**
 * The moves of a piece type.
 */
public interface Generator
{
	/** Adds the piece's actions to acts. */
	void generate(CheaossGame game, List<ActionInstance> acts, PieceState piece);

	/** The heuristic worth of the piece's mobility: moveScore per move, attackScore per capture. */
	int cellScore(CheaossGame game, PieceState piece);

	/**
	 * Whether attacker may take me, as this piece type's generator decides.
	 */
	boolean canBeCaptured(CheaossGame game, PieceState me, PieceState attacker);
}
