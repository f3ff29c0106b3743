package game.nestor.seven;

/**
 * Layout constants of Seven shared with {@link SevenBoard}: a piece has 12 orientations (six
 * turns, either face up), and the opponent's pieces are shown on row 5, columns 1 to 10, of the
 * 12 x 7 grid of positions that follows the board cells.
 */
public final class SEVEN
{
	private SEVEN()
	{
	}

	/**
	 * Six turns times two faces.
	 */
	public static final int MAX_ORIENTATIONS = 12;

	/** Offsets, ascending, into the extra positions after the board cells. */
	public static final int[] OPPT_CELLS = { 61, 62, 63, 64, 65, 66, 67, 68, 69, 70 };
}
