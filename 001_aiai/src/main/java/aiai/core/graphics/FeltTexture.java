/*
 * Builds noise-mottled backgrounds. The constructor fills every pixel with an opaque colour
 * running from the midpoint of lo and hi up to hi, sampled from ImprovedNoise at a random offset.
 * The static factories pick a colour pair, construct the texture, and darken it toward the edges
 * with a radial gradient.
 */
package aiai.core.graphics;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.Random;

public class FeltTexture extends BufferedImage {
	
	/**
	 * Shared by all instances and seeded from the clock, so each texture samples a different noise
	 * region.
	 */
	protected static Random rng = new Random(System.currentTimeMillis()); 
	
	public FeltTexture(
		int width,
		int height,
		Color lo,
		Color hi
	) {
		super(width, height, BufferedImage.TYPE_INT_ARGB);
		render(width, height, lo, hi);
	}
	
	public static final BufferedImage createFeltBackground(int wd, int ht) {
		Color lo = new Color(40, 145, 0);
		Color hi = new Color(60, 175, 0);
		return createArbitraryBackground(lo, hi, wd, ht);
	}
	
	public static final BufferedImage createGreyscaleBackground(int wd, int ht) {
		Color lo = Color.GRAY;
		Color hi = Color.GRAY.brighter();
		return createArbitraryBackground(lo, hi, wd, ht);
	}
	
	public static final BufferedImage createArbitraryBackground(Color lo, Color hi, int wd, int ht) {
		BufferedImage img = new FeltTexture(wd, ht, lo, hi);
		Graphics2D g2d = (Graphics2D)img.getGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// RenderingHints.KEY_RENDERING ==> VALUE_RENDER_QUALITY
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		Point2D centre = new Point2D.Float(wd / 2, ht / 2);
		// For 800 by 600 the radius is 700 and the corners lie 500 from the centre, a ratio near
		// 0.71, so they get about 13% black.
		float radius = Math.max(wd, ht) * 0.875f;
		float[] dists = { 0.5f, 0.75f, 1.0f };
		Color clr_a = new Color(0f, 0f, 0f, 0f);
		Color clr_b = new Color(0f, 0f, 0f, 0.15f);
		Color clr_c = new Color(0f, 0f, 0f, 1f);
		Color[] colours = { clr_a, clr_b, clr_c };
		RadialGradientPaint rgp = new RadialGradientPaint(centre, radius, dists, colours);
		g2d.setPaint(rgp);
		g2d.fillRect(0, 0, wd, ht);
		return img;
	}
	
	public static final BufferedImage createWhiteBackground(int wd, int ht) {
		Color lo = Color.WHITE.darker();
		Color hi = Color.WHITE;
		return createArbitraryBackground(lo, hi, wd, ht);
	}
	
	public static final BufferedImage createSkyBlueBackground(int wd, int ht) {
		Color hi = new Color(135, 206, 235);
		Color lo = hi.brighter();
		return createArbitraryBackground(lo, hi, wd, ht);
	}
	
	public static final BufferedImage createMartianBackground(int wd, int ht) {
		Color lo = Color.RED.darker().darker();
		Color hi = Color.RED.brighter();
		return createArbitraryBackground(lo, hi, wd, ht);
	}
	
	void render(int width, int height, Color lo, Color hi) {
		int r0 = lo.getRed();
		int g0 = lo.getGreen();
		int b0 = lo.getBlue();
		int r1 = hi.getRed();
		int g1 = hi.getGreen();
		int b1 = hi.getBlue();
		// mr, mg and mb are midpoints, and dr, dg and db are half-differences; the felt pair gives
		// 50, 160, 0 and 10, 15, 0.
		int mr = (r1 + r0) / 2;
		int mg = (g1 + g0) / 2;
		int mb = (b1 + b0) / 2;
		int dr = (r1 - r0) / 2;
		int dg = (g1 - g0) / 2;
		int db = (b1 - b0) / 2;
		WritableRaster raster = this.getRaster();
		int[] rgb = new int[] { 60, 0, 0, 0xff };
		int rx = rng.nextInt(width);
		int ry = rng.nextInt(height);
		for (int x = 0; x < width; ++x) {
			for (int y = 0; y < height; ++y) {
				// The noise is negated, shifted by 0.5 and clamped to 0..1; each pixel step moves
				// the noise input by 0.5.
				double p = -ImprovedNoise.noise((x + rx) / 2.0, (y + ry) / 2.0, 0);
				p += 0.5;
				if (p < 0) {
					p = 0;
				}
				if (p > 1) {
					p = 1;
				}
				// A p of 0 gives the midpoint and a p of 1 gives the midpoint plus the
				// half-difference, so felt spans (50, 160, 0) to (60, 175, 0) and lo itself never
				// appears.
				rgb[0] = mr + (int)(p * dr);
				rgb[1] = mg + (int)(p * dg);
				rgb[2] = mb + (int)(p * db);
				raster.setPixel(x, y, rgb);
			}
		}
	}
}
