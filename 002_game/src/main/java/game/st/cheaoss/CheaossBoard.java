package game.st.cheaoss;

import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;

import world.board.skin.RectangleBoard;

/**
 * The square colours for each number of colours, and the board skin that paints them. With n
 * colours square (x,y) has colour (x - y) mod n, so two colours give a chequerboard.
 */
public class CheaossBoard extends RectangleBoard
{
	public static final int MAX_SIZE = 12;
	/** [numColours][x][y]. */
	public static final Colours[][][] BOARDS = new Colours[Colours.values().length + 1][MAX_SIZE][MAX_SIZE];

	static
	{
		for (int n = 1; n < BOARDS.length; ++n)
			for (int x = 0; x < MAX_SIZE; ++x)
				for (int y = 0; y < MAX_SIZE; ++y)
					BOARDS[n][x][y] = Colours.values()[Math.floorMod(x - y, n)];
	}

	/**
	 * Two colours unless the resolver is a CheaossGame.
	 */
	private int numColours = 2;

	@Override
	public void init(Object resolver, Object json)
	{
		super.init(resolver, json);
		if (resolver instanceof CheaossGame)
			numColours = ((CheaossGame) resolver).numColours;
	}

	@Override
	protected void drawBoard(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi)
	{
		super.drawBoard(g2d, t, width, height, lo, hi);
		for (int cell = 0; cell < t.cellCount(); ++cell)
		{
			int[] xy = t.getCell(cell).gridPos;
			XYZ p = calcPos(width, height, xy[0], xy[1]);
			Color c = BOARDS[numColours][xy[0]][xy[1]].baseColour;
			// Alpha 160 lets the base board show through the colour.
			g2d.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 160));
			g2d.fillRect(p.x - spacing / 2, p.y - spacing / 2, spacing, spacing);
		}
	}
}
