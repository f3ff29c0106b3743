package game.st.cheaoss.moves;

/**
 * How a Cheaoss action changes the board.
 */
public enum CheaossActionType
{
	/** The piece moves, taking any piece on the target cell. */
	MOVE,
	/** The piece on the target cell is taken and the mover stays. */
	STATIC_CAPTURE,
	/** The piece on the cell is removed. */
	DETONATE
}
