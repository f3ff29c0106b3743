/*
 * Renders a shaded sphere into this ARGB image of diameter by diameter pixels, working on a canvas
 * twice that size so the blurs have room to spread. The constructor must store the diameter before
 * calling render, because render sizes every layer from it. render first paints a radial gradient.
 * It then layers a blurred shadow, a blurred rim light, a blurred highlight and faint reflection
 * arcs on top. Finally it trims everything to a circle with DST_IN and copies the centred region
 * into this image.
 */
package aiai.core.graphics;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

/**
 * Generate a ball image to specifications.
 */
public class BallImage extends BufferedImage {

	protected int diameter;

	public BallImage(int diameter,Color baseColour) {
		super(diameter,diameter,BufferedImage.TYPE_INT_ARGB);
		// Assigned before render runs, since render reads this field for every size and offset.
		this.diameter = diameter;
		render(baseColour);
	}
	
	void render(Color baseColour) {
		// The work canvas is twice the ball's size, with the ball centred at offset diameter/2;
		// e.g. a diameter of 40 gives an 80-pixel canvas with the ball spanning 20 to 60.
		int sz_master = (2*diameter);
		int off = diameter/2;
		
		Color clr_off = new Color(0.0f,0.0f,0.0f,0.0f);
		// Almost fully transparent white, used as the backdrop of the highlight and reflection
		// layers.
		Color clr_off_w = new Color(255,255,255,1);
		Color clr_on = new Color(1.0f,1.0f,1.0f,1.0f);
		
		BufferedImage img_master = new BufferedImage(sz_master,sz_master,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d_master = (Graphics2D) img_master.getGraphics();
		g2d_master.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d_master.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		// The low colour is taken from r0/g0/b0 before they are set, so it stays black.
		int r0=0,g0=0,b0=0,r1=0,g1=0,b1=0,r_lo=r0/2,g_lo=g0/2,b_lo=b0/2,r_hi,g_hi,b_hi,r_ref,g_ref,b_ref;
		int radius_hi=0,blur_amount_hi=0,blur_amount_ref=0;
		float alphaRef = 1.0f;
		
		// Define the foreground (background ball) colour.
		r0 = Math.max(0,baseColour.getRed()-75);
		g0 = Math.max(0,baseColour.getGreen()-75);
		b0 = Math.max(0,baseColour.getBlue()-75);
		r1 = baseColour.getRed();
		g1 = baseColour.getGreen();
		b1 = baseColour.getBlue();
		// Define the high colour.
		r_hi = Math.min(255,baseColour.getRed() + 255);
		g_hi = Math.min(255,baseColour.getGreen() + 250);
		b_hi = Math.min(255,baseColour.getBlue() + 240);
		// Define the reflection colour.
		r_ref = Math.min(255,baseColour.getRed() + 100);
		g_ref = Math.min(255,baseColour.getGreen() + 100);
		b_ref = Math.min(255,baseColour.getBlue() + 100);
		// Define other sundry things.
		radius_hi = (int) (0.15*diameter);
		blur_amount_hi = Math.max(1,(int)(0.30 * diameter));
		blur_amount_ref = 2;
		alphaRef = 0.25f;

		Color clr_lo = new Color(r_lo,g_lo,b_lo);
		Color clr_hi = new Color(r_hi,g_hi,b_hi);
		Color clr_ref = new Color(r_ref,g_ref,b_ref);
		
		WritableRaster raster = img_master.getRaster();

		int [] rgba = new int[4];
		// Alpha is fixed at 255, so the gradient fills the whole canvas opaquely until the final
		// mask.
		rgba[3] = 255; 
		int dr = r1-r0,dg=g1-g0,db=b1-b0;
		double t,dist,radius =(double)(diameter)/2.0;
		
		// The centre lies one pixel up and left of the canvas midpoint, e.g. 39 on an 80-pixel
		// canvas.
		int cx = (sz_master)/2-1;
		int cy = (sz_master)/2-1;
		int dx,dy;
		
		for (int x=0;x<sz_master;++x) {
			for (int y=0;y<sz_master;++y) {
				dx = x - cx;
				dy = y - cy;
				dist = Math.sqrt(dx * dx + dy *dy);
				// t is 1 at the centre and 0 at the edge of the ball. Beyond the edge t is
				// negative, so pow yields NaN and the int cast gives 0. Those pixels take the rim
				// colour r0, g0 and b0, and the circular mask later clears them.
				t = 1.0 - (dist/radius);
				// Concave
				t = Math.pow(t, 0.25);
				rgba[0] = r0 + (int)(((double)(dr)*t) + 0.5);
				rgba[1] = g0 + (int)(((double)(dg)*t) + 0.5);
				rgba[2] = b0 + (int)(((double)(db)*t) + 0.5);
				raster.setPixel(x, y, rgba);
			}
		}

		BufferedImage img_lo = new BufferedImage(sz_master,sz_master,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d_lo = (Graphics2D) img_lo.getGraphics();
		g2d_lo.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d_lo.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		g2d_lo.setPaint(clr_lo);
		// For the shadow layer, the canvas is filled black and a ball-shaped hole is cleared,
		// shifted up and left by a tenth of the diameter. After blurring, the dark remainder falls
		// along the lower-right part of the ball.
		g2d_lo.fillRect(0, 0, sz_master, sz_master);
		
		int blur_amount_lo = Math.max(1,(int)(diameter * 0.30));
		int blur_off_lo = (int)(diameter * 0.10);	
		Composite oldComp = g2d_lo.getComposite();
		g2d_lo.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0.0f));
			g2d_lo.fillOval(off-blur_off_lo,off-blur_off_lo,diameter,diameter);
		g2d_lo.setComposite(oldComp);

		img_lo = Filters.gaussianBlurFilter(blur_amount_lo,true).filter(img_lo,null);
		img_lo = Filters.gaussianBlurFilter(blur_amount_lo,false).filter(img_lo,null);
		
		Composite oldCompMaster = g2d_master.getComposite();
		// The shadow is blended over the gradient at half opacity.
		g2d_master.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		g2d_master.drawImage(img_lo,0,0,null);
		g2d_master.setComposite(oldCompMaster);


		BufferedImage img_bl = new BufferedImage(sz_master,sz_master,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d_bl = (Graphics2D) img_bl.getGraphics();
		g2d_bl.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d_bl.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		// The rim-light layer uses the same hole technique, with the lighter reflection colour and
		// a smaller offset of a twentieth of the diameter, and is blended at one-eighth opacity.
		g2d_bl.setPaint(clr_ref);
		g2d_bl.fillRect(0, 0, sz_master, sz_master);
		
		int blur_amount_bl = Math.max(1,(int)(diameter * 0.10));
		int blur_off_bl = (int)(diameter * 0.05);	
		oldComp = g2d_bl.getComposite();
		g2d_bl.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0.0f));
		g2d_bl.fillOval(off-blur_off_bl, off-blur_off_bl, diameter, diameter);
		g2d_bl.setComposite(oldComp);

		img_bl = Filters.gaussianBlurFilter(blur_amount_bl,true).filter(img_bl,null);
		img_bl = Filters.gaussianBlurFilter(blur_amount_bl,false).filter(img_bl,null);
		
		oldCompMaster = g2d_master.getComposite();
		g2d_master.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.125f));
		g2d_master.drawImage(img_bl,0,0,null);
		g2d_master.setComposite(oldCompMaster);

		
		BufferedImage img_hi = new BufferedImage(sz_master,sz_master,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d_hi = (Graphics2D) img_hi.getGraphics();
		g2d_hi.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d_hi.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		g2d_hi.setPaint(clr_off_w);
		g2d_hi.fillRect(0, 0, sz_master, sz_master);

		// The highlight disc is centred diameter/12 up and left of the centre. It is blurred
		// heavily and drawn at full opacity, because the master composite was restored to its
		// default.
		int off_hi = (diameter/12);
		g2d_hi.setPaint(clr_hi);
		g2d_hi.fillOval(cx-radius_hi-off_hi,cy-radius_hi-off_hi,2*radius_hi,2*radius_hi);
		
		img_hi = Filters.gaussianBlurFilter(blur_amount_hi,true).filter(img_hi,null);
		img_hi = Filters.gaussianBlurFilter(blur_amount_hi,false).filter(img_hi,null);
		
		g2d_master.drawImage(img_hi,0,0,null);

		BufferedImage img_ref = new BufferedImage(sz_master,sz_master,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d_ref = (Graphics2D) img_ref.getGraphics();
		g2d_ref.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d_ref.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		g2d_ref.setPaint(clr_off_w);
		g2d_ref.fillRect(0, 0, sz_master, sz_master);
		
		// Three short arcs in the reflection colour are drawn. Two 5-degree arcs sit at 35% of the
		// diameter from the centre, starting at 30 and 10 degrees, and a 35-degree arc sits at
		// 41%, starting at 300 degrees. They are lightly blurred and blended at alpha 0.25.
		int refRa = (int) (diameter*0.35);
		int refRb = (int) (diameter*0.35);
		int refRc = (int) (diameter*0.41);
		float refWa = 0.075f*diameter;
		float refWb = 0.075f*diameter;
		float refWc = 0.025f*diameter;
		
		g2d_ref.setPaint(clr_ref);
		Stroke strokeA = new BasicStroke(refWa,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_ROUND);
		g2d_ref.setStroke(strokeA);
		g2d_ref.drawArc(cx-refRa,cy-refRa,2*refRa,2*refRa,30,5);
		Stroke strokeB = new BasicStroke(refWb,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_ROUND);
		g2d_ref.setStroke(strokeB);
		g2d_ref.drawArc(cx-refRb,cy-refRb,2*refRb,2*refRb,10,5);
		Stroke strokeC = new BasicStroke(refWc,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND);
		g2d_ref.setStroke(strokeC);
		g2d_ref.drawArc(cx-refRc,cy-refRc,2*refRc,2*refRc,300,35);
		
		img_ref = Filters.gaussianBlurFilter(blur_amount_ref,true).filter(img_ref,null);
		img_ref = Filters.gaussianBlurFilter(blur_amount_ref,false).filter(img_ref,null);
		
		oldCompMaster = g2d_master.getComposite();
		g2d_master.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alphaRef));
		g2d_master.drawImage(img_ref,0,0,null);
		g2d_master.setComposite(oldCompMaster);
		
		BufferedImage img_mask = new BufferedImage(sz_master,sz_master,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d_mask = (Graphics2D) img_mask.getGraphics();
		g2d_mask.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d_mask.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		
		g2d_mask.setPaint(clr_off);
		g2d_mask.fillRect(0, 0, sz_master, sz_master);
		g2d_mask.setPaint(clr_on);
		// The opaque mask disc covers exactly the ball's area at offset off, so everything outside
		// it is cleared.
		g2d_mask.fillOval(off,off,diameter,diameter);
		
		// DST_IN keeps the master pixels only where the mask is opaque.
		g2d_master.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_IN, 1.0f));
		g2d_master.drawImage(img_mask,0,0,null);

		Graphics2D g2d_final = (Graphics2D) this.getGraphics();
		g2d_final.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d_final.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		// The source rectangle runs from off-1 to off+diameter+1, which is diameter+2 pixels wide,
		// and is scaled into the diameter-pixel destination. The ball is therefore shrunk
		// slightly, and its antialiased edge is kept.
		g2d_final.drawImage(img_master, 0, 0, diameter, diameter, off-1, off-1, off+diameter+1, off+diameter+1, null);
	}
}
