/*
 * Shows a modal dialog with a search tree drawn as one image by TreeViews.draw, plus a button that
 * saves that image as a PNG file. The inner panel Pain keeps the image sized to device pixels and
 * draws it again only when that size changes, the redraw flag is set or no image exists. The save
 * action writes whichever image Pain last produced.
 */
package aiai.gui;

import aiai.Context;
import aiai.analysis.treeview.TreeViews;
import aiai.core.domain.Domain;
import aiai.gui.utility.ExtraDialogs;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import search.Search;
import search.node.DisplayNode;

public class LargeTreeViewer extends JDialog implements ActionListener
{
    private static final String SAVE_IMAGE_BUTTON = "Save image..";
	private static final long serialVersionUID = 4192010905731200412L;
	protected BufferedImage imgBackground = null;
    public String selectedFile = null;
    /**
     * Start at the view size from Context; after the first paint they hold the device-pixel size
     * of the last image drawn.
     */
    protected int width = 0;
    protected int height = 0;
    protected final DisplayNode root;
    protected final Domain domain;
    protected final Search search;
    protected boolean redraw = false;

    public LargeTreeViewer(Search search, DisplayNode rootNode, Domain domain)
    {
    	// The owner frame is the one MainWindow stores in Context under "mainWindow", and the
    	// dialog blocks the rest of the application while it is open.
    	super((Frame)Context.get("mainWindow"), "LargeTreeViewer", Dialog.ModalityType.APPLICATION_MODAL);
    	
    	width = Context.viewWidth();
    	height = Context.viewHeight();
    	
        this.root = rootNode;
        this.domain = domain;
        this.search = search;
        
        setSize(width, height);
    	setLayout(new BorderLayout());
    	
    	getContentPane().add(new Pain());
    	
    	JButton b1 = new JButton(SAVE_IMAGE_BUTTON);
    	b1.setActionCommand(SAVE_IMAGE_BUTTON);
    	b1.addActionListener(this);
    	getContentPane().add(b1, BorderLayout.PAGE_END); //bottom of the frame
    	
    	this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    	imgBackground = null;
    }

    class Pain extends JPanel
    {
		private static final long serialVersionUID = 1L;

		@Override
        public void paintComponent(Graphics g)
        {
			Graphics2D g2d = (Graphics2D) g;
			AffineTransform t = g2d.getTransform();
			double scaleX = t.getScaleX(), scaleY = t.getScaleY();
			
			/*
			 * Get the true size, not the scaled size.
			 */
        	int w = (int) (scaleX*getWidth());
        	// Multiplies by the transform's scale, so on a display scaled 2.0 a 500x400 panel gets
        	// a 1000x800 image.
        	int h = (int) (scaleY*getHeight());
        	
        	
            if (redraw || imgBackground == null || width != w || height != h)
            {
            	width = w;
            	height = h;
                try
                {
                    // If drawing throws, the previous image (or null) stays and redraw is still
                    // cleared, so the same size is not retried until it changes.
                    imgBackground = TreeViews.draw(search, domain, width, height, null, ((Map)Context.get("searchVisualiserSettings")));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                redraw = false;
            }
            if (imgBackground != null)
            {
            	/*
            	 * Undo the scaling of the graphics (G2d) object for imgBackground to show up at
            	 * the correct size.
            	 */
            	
            	AffineTransform xform = AffineTransform.getScaleInstance(1/scaleX, 1/scaleY);
            	g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            	g2d.drawImage(imgBackground, xform, null);	
            }
        }
    }

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		switch (e.getActionCommand())
		{
		case SAVE_IMAGE_BUTTON:
			String fileName =  ExtraDialogs.selectFile(null, false, "Save as .png file", ".png");
			if (fileName != null)
			{
				// Adds the .png extension when the chosen name lacks it, so "tree" is saved as
				// "tree.png".
				if (!fileName.endsWith(".png")) fileName = fileName+".png";
				File imgFile = new File(fileName);
				try {
					ImageIO.write(imgBackground, "png", imgFile);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			// The dialog is hidden after the button whether the file was saved, failed or
			// cancelled.
			this.setVisible(false);
			
			break;
		}
	}
}
