package game.st.cheaoss;

import java.awt.Color;

/**
 * The colours of pieces and squares. A piece's type follows from the unordered pair of its own
 * colour and its square's colour.
 */
public enum Colours
{
	RED(0, new Color(0xD04040)), GREEN(1, new Color(0x40A040)), BLUE(2, new Color(0x4060D0)), YELLOW(3, new Color(0xE0C040));

	public final int index;
	public final Color baseColour;

	Colours(int index, Color baseColour)
	{
		this.index = index;
		this.baseColour = baseColour;
	}

	/**
	 * The index of the unordered colour pair lo &lt;= hi among numColours colours, counting
	 * (0,0), (0,1) … (0,n-1), (1,1) …; there are n(n+1)/2 pairs.
	 */
	public static int index(int numColours, int lo, int hi)
	{
		// Row lo starts after the pairs of all smaller lo; with four colours, (1,2) gives 1*4 - 0
		// + 1 = 5.
		return lo * numColours - lo * (lo - 1) / 2 + (hi - lo);
	}
}
