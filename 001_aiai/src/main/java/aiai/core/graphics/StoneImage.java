/*
 * Paints a shaded, antialiased stone disc into this image when it is built. The work happens on a
 * master image twice the diameter across, with the disc centred in it. Layers go on in order: a
 * radial base tone, a dark ambient that lands on the lower-right rim, a faint reflected ambient
 * and a blurred highlight. A disc mask then cuts away everything outside the circle, and the disc
 * region is scaled down into this image.
 */
package aiai.core.graphics;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

public class StoneImage extends BufferedImage {
    /**
     * Width and height of this image in pixels; render also sizes every working image from it.
     */
    protected int diameter;

    /**
     * The diameter must be positive, because BufferedImage rejects a zero or negative size before
     * render runs.
     */
    public StoneImage(int diameter, Color baseColour) {
        super(diameter, diameter, BufferedImage.TYPE_INT_ARGB);
        this.diameter = diameter;
        render(baseColour);
    }

    void render(Color baseColour) {
        // The master is twice the diameter so blurs and offset masks have room around the disc;
        // with diameter 40 the master is 80 and the disc spans 20 to 60.
        int sz_master = 2 * diameter;
        int off = diameter / 2;

        // Three paints: fully transparent, white with alpha 1 of 255, and opaque white for the
        // mask disc.
        final Color clr_off = new Color(0f, 0f, 0f, 0f);
        final Color clr_off_w = new Color(255, 255, 255, 1);
        final Color clr_on = new Color(1f, 1f, 1f, 1f);

        //
        // Create master image
        //

        BufferedImage img_master = new BufferedImage(sz_master, sz_master, TYPE_INT_ARGB);
        Graphics2D g2d_master = (Graphics2D) img_master.getGraphics();
        g2d_master.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d_master.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        //
        // Calculate colours
        //

        int r0 = 0, g0 = 0, b0 = 0; // dark
        int r1 = 0, g1 = 0, b1 = 0; // mid
        int r_hi = 0, g_hi = 0, b_hi = 0; // highlight
        int r_ref = 0, g_ref = 0, b_ref = 0; // reflection
        {
            // Dark tone is the base minus 75 per channel, floored at 0; base (200,100,50) gives
            // (125,25,0).
            r0 = Math.max(0, (baseColour.getRed() - 75));
            g0 = Math.max(0, (baseColour.getGreen() - 75));
            b0 = Math.max(0, (baseColour.getBlue() - 75));
            r1 = baseColour.getRed();
            g1 = baseColour.getGreen();
            b1 = baseColour.getBlue();
            // These sums reach 255 for almost any base, so the highlight is near white.
            r_hi = Math.min(255, (baseColour.getRed() + 255));
            g_hi = Math.min(255, (baseColour.getGreen() + 250));
            b_hi = Math.min(255, (baseColour.getBlue() + 240));
            // Reflection is the base lightened by 100 per channel, capped at 255.
            r_ref = Math.min(255, (baseColour.getRed() + 100));
            g_ref = Math.min(255, (baseColour.getGreen() + 100));
            b_ref = Math.min(255, (baseColour.getBlue() + 100));
        }

        // The low ambient is pure black, not the dark tone above.
        final Color clr_lo = new Color(0x00, 0x00, 0x00);
        final Color clr_hi = new Color(r_hi, g_hi, b_hi);
        final Color clr_ref = new Color(r_ref, g_ref, b_ref);

        //
        // Calculate base tone
        //
        int cx = sz_master/2-1, cy = sz_master/2-1;
        {
            WritableRaster raster = img_master.getRaster();
            int[] rgba = new int[4];
            rgba[3] = 255;

            // Each pixel blends from the dark tone at the rim (t=0) to the base at the centre
            // (t=1).
            int dr = r1 - r0;
            int dg = g1 - g0;
            int db = b1 - b0;
            double radius = diameter/2d;
            for (int x = 0; x < sz_master; x++)
                for (int y = 0; y < sz_master; y++) {
                    int dx = x - cx;
                    int dy = y - cy;

                    double dist = Math.sqrt(dx*dx + dy*dy);
                    // Outside the circle t is negative, so pow returns NaN and the int cast gives
                    // 0, leaving the dark tone; the mask later removes those pixels.
                    double t = 1d-(dist/radius);
                    // The quarter power keeps most of the disc near the base colour and darkens
                    // only near the rim; at half the radius t=0.5 becomes about 0.84.
                    t = Math.pow(t, 0.25);

                    rgba[0] = r0 + (int)(dr*t + 0.5);
                    rgba[1] = g0 + (int)(dg*t + 0.5);
                    rgba[2] = b0 + (int)(db*t + 0.5);
                    raster.setPixel(x, y, rgba);
                }
        }

        //
        // Create the bottom light ambient
        //

        BufferedImage img_lo = new BufferedImage(sz_master, sz_master, TYPE_INT_ARGB);
        Graphics2D g2d_lo = (Graphics2D) img_lo.getGraphics();
        g2d_lo.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d_lo.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        // blur the outline
        // create a mask to remove some of the bottom ambient gradient
        {
            g2d_lo.setPaint(clr_lo);
            g2d_lo.fillRect(0, 0, sz_master, sz_master);
            // Blur radius is 30% of the diameter, and at least 1 so small stones still get a
            // nonzero blur.
            int blur_amount_lo = Math.max(1, (int) (diameter * 0.3d));
            final int blur_off_lo = (int) (diameter * 0.10);
            Composite oldComp = g2d_lo.getComposite();
            g2d_lo.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0f));
            // Clearing a disc shifted up-left by 10% leaves black only where the stone's
            // lower-right rim lies.
            g2d_lo.fillOval(off - blur_off_lo, off - blur_off_lo, diameter, diameter);
            g2d_lo.setComposite(oldComp);
            // The blur is applied twice, once with each flag value, on a fresh output image each
            // time.
            img_lo = Filters.gaussianBlurFilter(blur_amount_lo, true).filter(img_lo, null);
            img_lo = Filters.gaussianBlurFilter(blur_amount_lo, false).filter(img_lo, null);
        }

        // Draw the image
        {
            Composite oldCompMaster = g2d_master.getComposite();
            // Half opacity, so the dark ambient shades the rim without blacking it out.
            g2d_master.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
            g2d_master.drawImage(img_lo, 0, 0, null);
            g2d_master.setComposite(oldCompMaster);
        }

        //
        // Create the bottom reflected ambient
        //

        BufferedImage img_bl = new BufferedImage(sz_master, sz_master, TYPE_INT_ARGB);
        Graphics2D g2d_bl = (Graphics2D) img_bl.getGraphics();
        g2d_bl.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d_bl.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        // blur the outline
        // create a mask to remove some of the bottom ambient gradient
        {

            g2d_bl.setPaint(clr_ref);
            g2d_bl.fillRect(0, 0, sz_master, sz_master);
            // Same mask approach as the dark ambient, with smaller blur and offset so the light
            // sits close to the edge.
            int blur_amount_bl = Math.max(1, (int) (diameter * 0.10d));
            final int blur_off_bl = (int) (diameter * 0.05);
            Composite oldComp = g2d_bl.getComposite();
            g2d_bl.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0f));
            g2d_bl.fillOval(off - blur_off_bl, off - blur_off_bl, diameter, diameter);
            g2d_bl.setComposite(oldComp);
            img_bl = Filters.gaussianBlurFilter(blur_amount_bl, true).filter(img_bl, null);
            img_bl = Filters.gaussianBlurFilter(blur_amount_bl, false).filter(img_bl, null);
        }

        // Draw the image
        {
            Composite oldCompMaster = g2d_master.getComposite();
            // One-eighth opacity keeps the reflected light faint.
            g2d_master.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.125f));
            g2d_master.drawImage(img_bl, 0, 0, null);
            g2d_master.setComposite(oldCompMaster);
        }

        //
        // Create the top specular highlights
        //

        BufferedImage img_hi = new BufferedImage(sz_master, sz_master, TYPE_INT_ARGB);
        Graphics2D g2d_hi = (Graphics2D) img_hi.getGraphics();
        g2d_hi.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d_hi.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        // The near-transparent white ground sits under the highlight before blurring.
        g2d_hi.setPaint(clr_off_w);
        g2d_hi.fillRect(0, 0, sz_master, sz_master);

        // The highlight disc, 15% of the diameter in radius, is centred diameter/12 up-left of the
        // centre, so diameter 48 shifts it 4 pixels.
        final int off_hi = diameter/12;
        g2d_hi.setPaint(clr_hi);
        int radius_hi = (int) (0.15 * diameter);
        int blur_amount_hi = Math.max(1, (int) (0.3*diameter));
        g2d_hi.fillOval(cx - radius_hi - off_hi, cy - radius_hi - off_hi, radius_hi * 2, radius_hi * 2);
        img_hi = Filters.gaussianBlurFilter(blur_amount_hi, true).filter(img_hi, null);
        img_hi = Filters.gaussianBlurFilter(blur_amount_hi, false).filter(img_hi, null);
        // Drawn with the default source-over composite at full opacity, after both ambient layers.
        g2d_master.drawImage(img_hi, 0, 0, null);

        //
        // Create a stencil to clip the image outside the circle
        //

        BufferedImage img_mask = new BufferedImage(sz_master, sz_master, TYPE_INT_ARGB);
        Graphics2D g2d_mask = (Graphics2D) img_mask.getGraphics();
        g2d_mask.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d_mask.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        g2d_mask.setPaint(clr_off);
        g2d_mask.fillRect(0, 0, sz_master, sz_master);
        g2d_mask.setPaint(clr_on);
        // Same rectangle as the fills at offset off, so the mask matches the disc those layers
        // assume.
        g2d_mask.fillOval(off, off, diameter, diameter);

        // Use the circle mask to clip all colour outside the circle
        g2d_master.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_IN, 1.00f));
        // Under DST_IN only master pixels where the mask has alpha survive, which gives the stone
        // its antialiased outline.
        g2d_master.drawImage(img_mask, 0, 0, null);

        Graphics2D g2d_final = (Graphics2D)getGraphics();
        g2d_final.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d_final.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        // Takes one extra pixel on each side (diameter+2 source pixels) and scales it into
        // diameter pixels; with diameter 40 the source is 19 to 61.
        g2d_final.drawImage(img_master, 
                            0, 0, // destination corner 1
                            diameter, diameter, // destination corner 2
                            off-1, off-1, // source corner 1
                            off+diameter+1, off+diameter+1, // source corner 2
                            null);
    }

}
