package game.st.four;

/**
 * How a piece lies from its anchor cell: the directions (Constants.I_*) of the other cells it
 * covers. A dot covers only its anchor, a box the anchor and the cells N, NE and E, and an el its
 * anchor and the two arms its name gives.
 */
public enum FourPieceOrientation
{
	DOT(""),
	BOX("", Constants.I_NORTH, Constants.I_NE, Constants.I_EAST),
	NE("NE", Constants.I_NORTH, Constants.I_EAST),
	SE("SE", Constants.I_SOUTH, Constants.I_EAST),
	SW("SW", Constants.I_WEST, Constants.I_SOUTH),
	NW("NW", Constants.I_WEST, Constants.I_NORTH);

	public final int[] directions;
	private final String label;

	/**
	 * Dots and boxes get an empty label, since only els draw by orientation.
	 */
	FourPieceOrientation(String label, int... directions)
	{
		this.label = label;
		// The varargs array is kept as given; nothing may write to directions.
		this.directions = directions;
	}

	/** The orientation of an el ("NE" …), empty for dots and boxes. */
	@Override
	public String toString()
	{
		return label;
	}

	/**
	 * Generation tries these four in this order.
	 */
	public static final FourPieceOrientation[] ELS = { NE, SE, SW, NW };
}
