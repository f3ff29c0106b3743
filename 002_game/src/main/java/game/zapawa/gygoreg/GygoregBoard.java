package game.zapawa.gygoreg;

import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

import world.board.skin.RectangleBoard;

/**
 * Graphics for the gygoreg pseudo-board.  A diamond-shaped area inside which the board area (and hence the onboard cells) is defined.
 * 
 */
public class GygoregBoard extends RectangleBoard
{
private final static Color COLOURS[] = {Colours.GREY_50.getColour(),Colours.GREY_40.getColour()};

/** Fill the diamond outline, then chequer the onboard cells.
 * 
 * @param g2 the graphics to draw on
 * @param t the topology to draw
 * @param width the board width
 * @param height the board height
 */
@Override
protected void drawBoard(final Graphics2D g2,final Topology t,final int width,final int height,final Color backgroundColour, final Color stripeColour)
	{
	// prepare fills posns, which the corner lookups below depend on.
	prepare(t,width , height);
	final XYZ tl = posns.get(0);
	final XYZ br = posns.get(t.cellCount()-1);
	// Cell 0 and the last cell are taken as opposite corners; their midpoints give the diamond's
	// centre.
	final int midx = (tl.x + br.x)/2;
	final int midy = (tl.y + br.y)/2;
	
	GeneralPath dpath = new GeneralPath();
	// Each point of the diamond is pushed out by spacing beyond the outermost cell centres so the
	// edge cells are covered.
	dpath.moveTo(midx,tl.y+spacing);
	dpath.lineTo(br.x+spacing,midy);
	dpath.lineTo(midx,br.y-spacing);
	dpath.lineTo(tl.x -spacing,midy);
	dpath.closePath();
	
	g2.setColor(COLOURS[0]);
	g2.fill(dpath);

	for (final int c : t.liveCells())
		{
		final XYZ p = posns.get(c);
		final int[] g = (t.getCell(c)).gridPos;
		final int x = g[0];
		final int y = g[1];
		if (GygoregGame.isOnboard(t, x, y))
			{
			// Cells whose x and y have the same parity use the same grey as the diamond fill,
			// giving a chequer against the darker grey.
			g2.setColor((x&1)==(y&1) ? COLOURS[0] : COLOURS[1]);
			// Each square is centred on the cell position and is spacing wide.
			g2.fillRect(p.x -spacing/2, p.y - spacing/2, spacing, spacing);
			}
		}
	}

@Override
protected void drawGrid(final Graphics2D g2dBoard, final Topology t, final int width, final int height, final Color b, final Color l) {}

@Override
protected  void drawInnerLabels(final Graphics2D g2dBoard,final Topology t, final int width, final int height, final Color baseColour, final Color lineColour)
	{
	g2dBoard.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
	g2dBoard.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
	// The font is sized once so that four characters fit in a cell, then reused for every label.
	final Font f = FontUtilities.bestFontForLinearText("WW99",cellSize,cellSize);
	for (final int c : t.liveCells())
		{
		final XYZ p = posns.get(c);
		// Cells without a drawn position are skipped.
		if (p==null) continue;
		final int[] g = (t.getCell(c)).gridPos;
		final int x = g[0];
		final int y = g[1];
		// Only onboard cells get labels, matching the cells filled in drawBoard.
		if (!GygoregGame.isOnboard(t, x, y)) continue;
		final String s = t.cellToDescription(c);
		BufferedImage i = FontUtilities.createTextImage(s, f, lineColour);
		g2dBoard.drawImage(i,p.x - i.getWidth()/2, p.y - i.getHeight()/2, null);
		}
	}


}
