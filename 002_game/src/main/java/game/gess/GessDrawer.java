/*
 * Draws the Gess board's interactive overlays: a translucent drag image of the picked cell and its
 * neighbours, circles and arrows for each legal destination from a cell, and framed squares for a
 * chosen move's source and destination. Cells are numbered row*20+column. The drawing methods ask
 * the domain for its generated actions and either keep those whose fromCell matches the picked
 * cell or, for the last move, index into that list by moveId. Exceptions are caught and printed,
 * so a failed draw leaves the overlay incomplete instead of propagating. renderActionsForPiece
 * delegates to highlightDestinations.
 */
package game.gess;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Controller;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.Shapes;
import aiai.core.graphics.XYZ;
import aiai.core.graphics.drawable.AbstractGameDrawer;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.List;

public class GessDrawer extends AbstractGameDrawer
{
	public GessDrawer(final Game game, final int w, final int h, final EnumSet<DisplayFlag> flags)
	{
		super(game,w,h,flags);
	}
	
	@Override
	public ImageSet getDraggableImage(final ViewerType viewerType, final int viewer,
			final Domain domain, final Controller controller, final int cell, 
			final int clickX, final int clickY, final boolean isFlip)
	{
		// The image is three cells on each side, centred on the picked cell, so it can hold that
		// cell and its eight neighbours.
		final BufferedImage img = new BufferedImage(3*cellSize,3*cellSize,BufferedImage.TYPE_INT_ARGB);
		// For example, cell 47 gives row 2, column 7.
		final int r = cell/20;
		final int c = cell%20;
		final Graphics2D g = img.createGraphics();
		g.setColor(Colours.TRANSLUCENT_50.getColour());
		g.fillRect(0,0,3*cellSize,3*cellSize);
		
		try
		{
			if (domain.isTerminal())
				return null;
			for (final ActionInstance ai : domain.generateActions())
			{
				final int from = ai.fromCell(domain);
				// An image is built only if some legal action starts from this cell; otherwise the
				// loop ends and null is returned.
				if (from==cell)
				{
					final List<DrawableItem> items = ((Game)domain).drawables(viewerType, viewer, this);
					// Items are walked from first to last, so later items in the list are
					// painted over earlier ones.
					for (int i=0; i<items.size(); ++i)
					{
						final DrawableItem d = items.get(i);
						if (d.cellId>=0)
						{
							final int r1 = d.cellId / 20;
							final int c1 = d.cellId % 20;
							// Only items within one row and one column of the picked cell are
							// copied into the image.
							if (Math.abs(r1-r)<=1 && Math.abs(c1-c)<=1)
							{
								// Columns shift right by one, so column c-1 lands at x 0 and
								// column c+1 at 2*cellSize.
								final int newX = (c1+1-c)*cellSize;
								// Rows are inverted: with cell 47 (row 2) an item in row 3 gets y
								// 0 and one in row 1 gets y 2*cellSize.
								final int newY = (r+1-r1)*cellSize;
								g.drawImage(this.imageSets.get(d.key).getImage(), newX, newY, null);
							}
						}
					}
					// The negative half-size offsets centre the image on its anchor, and a flipped
					// board rotates it 180 degrees to match.
					return new ImageSet(-img.getWidth()/2, -img.getHeight()/2, 16,
									isFlip ? ImageProcessing.rotate180(img) : img);
				}
			}
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * @param g2d 			Graphics settings
	 * @param from 			Start position
	 * @param to 				End position
	 */
	private void highlightMove(final Graphics2D g2d, final int from, final int to, final boolean isFlip)
	{
		final XYZ p1 = posAfterFlip(from,isFlip);
		if (p1==null)
			return;
		final XYZ p2 = posAfterFlip(to,isFlip);
		if (p2==null)
			return;
		final Stroke stroke = new BasicStroke(5.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER);

		g2d.setStroke(stroke);
		double dx = p2.x-p1.x;
		double dy = p2.y-p1.y;
		dx = (dx * (cellSize/2))/Math.sqrt(dx*dx+dy*dy);
		dy = (dy * (cellSize/2))/Math.sqrt(dx*dx+dy*dy);
		g2d.setColor(Colours.ORANGE.getColour(150));
		// The arrow is filled at alpha 150 first, then outlined at full opacity over the fill.
		g2d.fill(Shapes.createArrowShape(cellSize, p1.x, p1.y, p2.x, p2.y));
		g2d.setColor(Colours.ORANGE.getColour());
		g2d.draw(Shapes.createArrowShape(cellSize, p1.x, p1.y, p2.x, p2.y));
	}
	
	
	/**
	 * @param posn 		Centre position
	 * @param sizePx 	Size
	 * @return 				Rectangle
	 */
	private static Rectangle2D rect(final XYZ posn, final int sizePx)
	{
		// The square is three times sizePx wide, centred on posn: sizePx 40 at x 100 spans 40 to
		// 160.
		return new Rectangle2D.Double(posn.x-3*sizePx/2,posn.y-3*sizePx/2,3*sizePx,3*sizePx);
	}
	
	
	/**
	 * @param posn 		Centre position
	 * @param sizePx 	Size
	 * @return 				Circle shape
	 */
	private static Ellipse2D circle(final XYZ posn, final int sizePx)
	{
		// sizePx/2 is integer division, so an odd size centres the circle half a pixel off.
		return new Ellipse2D.Double(posn.x-sizePx/2,posn.y-sizePx/2,sizePx,sizePx);
	}


	@Override
	public void highlightDestinations(final ViewerType viewerType, final int viewer,
			final Domain dom, final Graphics2D g2d, final int from, final boolean isFlip)
	{
		try
		{
			if (dom.isTerminal())
				return;
			
			for (final ActionInstance ai : dom.generateActions())
			{
				if (ai.fromCell(dom)==from)
				{
					final int to = ai.toCell(dom);
					// Actions whose destination is negative get no circle or arrow.
					if (to>=0)
					{
						final XYZ posn = posAfterFlip(to,isFlip);
						// With cellSize 60, thickness is 3 and the circle diameter 57.
						final int thickness = cellSize/20;
						final int size = cellSize-thickness;
						final Shape s = circle(posn,size);
						// A wider black outline goes down first, then a translucent fill, then a
						// narrower white outline, leaving a dark halo around a white ring.
						ImageProcessing.drawWithGlowingOutline(g2d, Colours.BLACK.getColour(), 
																								s, 1, thickness+4, 2);
						g2d.setColor(Colours.TRANSLUCENT_25.getColour());
						g2d.fill(s);
						ImageProcessing.drawWithGlowingOutline(g2d, Colours.WHITE.getColour(), 
																								s, 1, thickness, 2);
					
						highlightMove(g2d,from, to, isFlip);
					}
				}
			}
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}
	

	@Override
	public void renderActionsForPiece(final ViewerType viewerType, final int viewer, 
			final Graphics2D g2d, final int w, final int h, final Domain dom, 
			final EnumSet<DisplayFlag> flags, final int from, final boolean isFlip)
	{
		highlightDestinations(viewerType, viewer, dom, g2d, from, isFlip);
	}


	@Override
	public void highlightLastMove(final ViewerType viewerType, final int viewer,
			final Domain dom, final Graphics2D g2d, final EnumSet<DisplayFlag> flags, 
			final int moveId, final boolean isFlip)
	{
		final Colours[][] HIGHLIGHTS = {{Colours.GRAPHITE,Colours.BLUE},
																	 {Colours.GRAPHITE,Colours.GREEN},
																	 {Colours.GRAPHITE,Colours.RED}};
		// The owner wraps over the three colour rows, so owner 4 gets row 1, with a green
		// destination.
		final int pIdx = dom.getOwner() % HIGHLIGHTS.length;
		
		try
		{
			// moveId indexes the action list as generated now, so it must refer to that list.
			final ActionInstance last = dom.generateActions().get(moveId);
			final int from = last.fromCell(dom);
			final int to = last.toCell(dom);
			
			// The source is only outlined in graphite, while the destination below is also filled.
			if ((from>=0) && (from<this.posns.size()))
			{
				final XYZ posn = posAfterFlip(from,isFlip);
				final Shape s = rect(posn,cellSize);
				ImageProcessing.drawWithGlowingOutline(g2d,HIGHLIGHTS[pIdx][0].getColour(),
					 							 s, 1, 3*cellSize/20, 2);
			}
			
			if ((to>=0) && (to<this.posns.size()))
			{
				final XYZ posn = posAfterFlip(to,isFlip);
				final Shape s = rect(posn,cellSize);
				
				g2d.setColor(Colours.TRANSLUCENT_25.getColour());
				g2d.fill(s);
				ImageProcessing.drawWithGlowingOutline(g2d,HIGHLIGHTS[pIdx][1].getColour(),
					 							 s, 1, 3*cellSize/20, 2);
			}
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}
}
