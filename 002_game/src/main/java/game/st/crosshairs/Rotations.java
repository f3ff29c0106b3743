package game.st.crosshairs;

/**
 * The turns a plane may make with a move; twist maps each of the six hex headings (clockwise from
 * NW) to the new heading.
 */
public enum Rotations
{
	AHEAD(0), LEFT_1(5), RIGHT_1(1);

	public final int[] twist = new int[6];

	Rotations(int turn)
	{
		for (int d = 0; d < twist.length; ++d)
			twist[d] = (d + turn) % twist.length;
	}
}
