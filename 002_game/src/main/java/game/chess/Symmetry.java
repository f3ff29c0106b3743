package game.chess;

/**
 * How player 2's piece-square tables derive from player 1's.
 */
public enum Symmetry
{
	/**
	 * ROTATE_180 maps each cell to the cell opposite it through the board's centre.
	 */
	NONE, ROTATE_180, MIRROR_X, MIRROR_Y
}
