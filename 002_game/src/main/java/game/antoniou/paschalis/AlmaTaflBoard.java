/*
 * Draws the hexagonal board for AlmaTaflGame: a wood texture cut to the hexagonal frame, glowing
 * lines running from edge to edge along three axes, and grey discs on the goal cells and the
 * centre cell. init must run before drawBoard, because drawBoard reads the goal list that init
 * fills.
 */
package game.antoniou.paschalis;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.WoodTexture;
import aiai.core.graphics.XYZ;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Cell;
import aiai.core.world.topology.Topology;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;

import world.board.skin.HexHexBoard;

public class AlmaTaflBoard extends HexHexBoard
{
	private String[] goalCells;

	@Override
	public void init(final Object resolver, final Object gameDef)
	{
		super.init(resolver, gameDef);
		AlmaTaflGame game = (AlmaTaflGame) resolver;
		// The goals value is read as text and split on commas, so each entry is one cell
		// description that drawBoard passes to descriptionToCell.
		goalCells = JSONUtilities.objectFromPath(game.config(), "world.goals").toString().split(",");
	}

	//-----------------------------------------------------------------------------

	@Override
	public void drawBoard(final Graphics2D g2dBoard, final Topology t, final int wd, final int ht, Color lo, Color hi)
	{
		prepare(wd, ht);

		//	Create a textured background image
		BufferedImage imgWood = new WoodTexture(wd, ht, lo, hi);
		// Drawing on the texture's own graphics lets the mask below cut it before it is copied
		// onto the board.
		Graphics2D g2d = (Graphics2D) imgWood.getGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		//	Mask the board to hexagonal shape
		Color clrOff = new Color(0.0f, 0.0f, 0.0f, 0.0f);
		Color clrOn = new Color(1.0f, 1.0f, 1.0f, 1.0f);
		GeneralPath path = new GeneralPath();
		for (int f = 0; f < 6; ++f)
			if (f == 0)
				path.moveTo(frame[0].x, frame[0].y);
			else
				path.lineTo(frame[f].x, frame[f].y);
		path.closePath();

		BufferedImage imgClip = new BufferedImage(wd, ht, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2dClip = (Graphics2D) imgClip.getGraphics();
		g2dClip.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2dClip.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2dClip.setPaint(clrOff);
		g2dClip.fillRect(0, 0, wd, wd);
		g2dClip.setPaint(clrOn);
		g2dClip.fill(path);

		// The clip image is transparent except for the filled hexagon, and DST_IN keeps the wood
		// only where the clip is opaque, which trims the texture to the board's shape.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_IN, 1.0f));
		g2d.drawImage(imgClip, 0, 0, null);

		//	Render the board
		g2dBoard.drawImage(imgWood, 0, 0, null);

		//	Draw glowing lines from each edge cell across the board to the opposite edge

		for (int dirn = 0; dirn < 3; ++dirn)
			for (final int cell : t.liveCells())
				if (!(t.radials()[cell][dirn].length > 0))
				{
					// A cell with no neighbour in direction dirn lies on that edge, so the last
					// cell of its ray in direction dirn+3 is on the far edge; starting only from
					// such cells draws each line once per axis.
					int[] ray = t.radials()[cell][dirn + 3];
					int cell2 = ray[ray.length - 1];
					XYZ p1 = posns.get(cell);
					XYZ p2 = posns.get(cell2);
					ImageProcessing.drawWithGlowingOutline(g2dBoard, Colours.WHITE.getColour(100),
							new Line2D.Double(p1.x, p1.y, p2.x, p2.y), 1, 7, 2);
				}

		//	Show the goal Cells by drawing a grey disc on them
		for (final String s : goalCells) {
			markCell(g2dBoard, t.descriptionToCell(s));
		}

		//	Show throne
		markCell(g2dBoard, t.getCell(t.calcCellId(t.dimensions()[0]/2, t.dimensions()[1]/2)));
	}

	//	No grid is drawn on this board
	@Override
	public void drawGrid(Graphics2D g2d, Topology t, int wd, int ht, Color lo, Color hi) {
	}

	private void markCell(final Graphics2D g2dBoard, final Cell cell)
	{
		Point pixel = pixel(dX, dY, origin, cell.gridPos[1], cell.gridPos[0]);
		int pX = pixel.x;
		int pY = pixel.y;

		// The disc radius is a quarter of the horizontal spacing, so a dX of 40 gives a disc 20
		// pixels wide with a black outline.
		int r = dX / 4;

		g2dBoard.setColor(Colours.GRAPHITE.getColour());
		g2dBoard.fillOval(pX - r, pY - r, 2 * r, 2 * r);
		g2dBoard.setColor(Colours.BLACK.getColour());
		g2dBoard.drawOval(pX - r, pY - r, 2 * r, 2 * r);
	}
}
