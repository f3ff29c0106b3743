/*
 * Shows a rendered picture of the current search tree in the sidebar and opens a larger viewer
 * when the panel is clicked. setRoot stores the search, its root node and a copy of the domain,
 * and drops the cached image. The next paintComponent renders the tree once through TreeViews at
 * device-pixel size and reuses that image on later repaints until setRoot is called again. A mouse
 * release opens LargeTreeViewer on the same search, root and domain.
 */
package aiai.gui.sidebar;

import aiai.Context;
import aiai.analysis.treeview.TreeViews;
import aiai.core.domain.Domain;
import aiai.gui.LargeTreeViewer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import search.Search;
import search.node.DisplayNode;

/**
 * Panel version of mini tree search view
 */
public class MoveAnalysisTreeView extends JPanel implements MouseListener
{

	private static final long serialVersionUID = -8256174269105398385L;

	private Search search;
	private DisplayNode root;
	private Domain domain;

	// Image buffer for rendered tree (otherwise we re-render on every repaint)
	protected BufferedImage imgBackground;

	/**
	 * Constructs the view.  Initially empty until we have something to view
	 */
	public MoveAnalysisTreeView()
	{
		addMouseListener(this);
	}

	public void setRoot(final Search newSearch, final Domain domain)
	{
		search = newSearch;
		root = newSearch.rootNode();
		this.domain = domain.deepCopy();
		// Clearing the cache forces the next paint to render the new search instead of the
		// previous one.
		imgBackground = null;
		repaint();
	}
	
	@Override
	public void paintComponent(final Graphics g) {
				
		// A call from any thread other than the Swing event thread ends the whole process with
		// status 1 instead of painting.
		if (!SwingUtilities.isEventDispatchThread())
		{
			final Exception e = new RuntimeException("Event dispatched from wrong thread!");
			e.printStackTrace();
			System.exit(1);
		}		
		
		// Before the first setRoot there is nothing to draw, so only the default background is
		// painted.
		if (domain == null)
		{
			super.paintComponent(g);
			return;
		}
		
		final Graphics2D g2d = ((Graphics2D)g);
		final AffineTransform t = g2d.getTransform();
		final double scaleX = t.getScaleX();
		final double scaleY = t.getScaleY();
		// Sizes are in device pixels, so a 300x200 panel under a 2x transform gives a 600x400
		// image.
		final int w = (int) (scaleX * getWidth());
		final int h = (int) (scaleY * getHeight());
					
		try
		{
			if (imgBackground == null)
			{
				// Rendered only when the cache is empty, so resizing the panel keeps the old image
				// until setRoot runs again.
				imgBackground = TreeViews.draw(search, domain, w, h, null, (Map<String, Object>)Context.get("searchVisualiserSettings"));
			}
			
			// The inverse scale maps the 600x400 image back onto the 300x200 logical area, so each
			// image pixel lands on one device pixel.
			final AffineTransform xform = AffineTransform.getScaleInstance(1.0 / scaleX, 1.0 / scaleY);
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
	        g2d.drawImage(imgBackground, xform, null);
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void mouseClicked(final MouseEvent e) {
		
	}

	@Override
	public void mousePressed(final MouseEvent e) {
	}

	@Override
	public void mouseReleased(final MouseEvent e) 
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			final Exception ex = new RuntimeException("Event dispatched from wrong thread!");
			ex.printStackTrace();
			System.exit(1);
		}
		
		// Clicks before setRoot has supplied a root and domain do nothing.
		if (root != null && domain != null)
		{
			try
			{
				final JDialog dlg = new LargeTreeViewer(search, root, domain);
				dlg.setVisible(true);
			}
			catch (final Exception e1)
			{
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void mouseEntered(final MouseEvent e) {}

	@Override
	public void mouseExited(final MouseEvent e) {}

}
