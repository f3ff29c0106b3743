package game.chess;

/**
 * What happens to a captured piece: it leaves the game, returns to its owner's hand, or goes to
 * the capturer's hand (drop variants).
 */
public enum CaptureBehaviour
{
	/**
	 * Only CLAIM hands the piece to the other side.
	 */
	DESTROY, RECYCLE, CLAIM
}
