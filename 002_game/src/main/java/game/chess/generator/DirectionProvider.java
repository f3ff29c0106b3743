package game.chess.generator;

/**
 * Direction indices of a pawn-like piece, for the given player.
 */
public interface DirectionProvider
{
	/**
	 * One array of direction indices per player, chosen by who.
	 */
	int[] stepDirections(int who);

	int[] captureDirections(int who);

	int[] dashDirections(int who);
}
