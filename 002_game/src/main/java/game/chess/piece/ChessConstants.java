package game.chess.piece;

/**
 * Direction sets in world.topology.SquareAll numbering (NW0 N1 NE2 E3 SE4 S5 SW6 W7), one row per
 * player (row = player-1). Generators compare these by identity to describe moves.
 */
public final class ChessConstants
{
	/**
	 * Both rows are equal, since each set maps onto itself when turned 180 degrees.
	 */
	public static final int[][] ORTHOGONALS = { { 1, 3, 5, 7 }, { 1, 3, 5, 7 } };
	public static final int[][] DIAGONALS = { { 0, 2, 4, 6 }, { 0, 2, 4, 6 } };
	public static final int[][] ALL_DIRECTIONS = { { 0, 1, 2, 3, 4, 5, 6, 7 }, { 0, 1, 2, 3, 4, 5, 6, 7 } };
	/** knight leaps as {dx,dy} */
	public static final int[][] KNIGHT_SHIFTS = { { 1, 2 }, { 2, 1 }, { 2, -1 }, { 1, -2 }, { -1, -2 }, { -2, -1 }, { -2, 1 }, { -1, 2 } };
}
