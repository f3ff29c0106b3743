/*
 * Creates ARGB images filled with a single colour. createWithGradient then paints a radial black
 * vignette over the same area. The antialiasing and quality hints are set after the colour fill,
 * so they only affect drawing done afterwards on that Graphics2D.
 */
package aiai.core.graphics;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

/**
 * Factory of Solid Colour Game Surfaces
 * 
 */
public final class SolidBackground {
  private SolidBackground() {}

  public static final BufferedImage create(int wd, int ht, Color colour) {
    BufferedImage img = new BufferedImage(wd, ht, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = img.createGraphics();
    g2d.setColor(colour);
    g2d.fillRect(0, 0, wd, ht);

    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); 
    g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY); 

    return img;
  }

  public static final BufferedImage createWithGradient(int wd, int ht, Color colour) {
    BufferedImage img = new BufferedImage(wd, ht, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = img.createGraphics();
    g2d.setColor(colour);
    g2d.fillRect(0, 0, wd, ht);

    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); 
    g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY); 

    // darkening vignette towards the edges
    Point2D centre  = new Point2D.Float((float) (wd / 2), (float)(ht/2));
    // The radius is 0.875 of the larger side. For example, 800×600 gives 700, so the 0.5 stop lies
    // 350 px from the centre.
    float radius = 0.875f * Math.max(wd, ht);
    // Up to half the radius is fully transparent, three quarters of the radius is 15% black, and
    // the full radius is opaque. An 800×600 corner is 500/700≈0.71 out, so it ends up about 13%
    // dark.
    float[] dists = {0.5f, 0.75f, 1.0f};
    Color clr_a = new Color(0.0f, 0.0f, 0.0f, 0.0f);
    Color clr_b = new Color(0.0f, 0.0f, 0.0f, 0.150f);
    Color clr_c = new Color(0.0f, 0.0f, 0.0f, 1.00f);
    Color[] colours = {clr_a, clr_b, clr_c};
    RadialGradientPaint rgp = new RadialGradientPaint(centre, radius, dists, colours); 
    g2d.setPaint(rgp);
    // The gradient fill composites over the solid colour rather than replacing it, so the centre
    // keeps the original colour.
    g2d.fillRect(0, 0, wd, ht);

    return img;
  }
}
