/*
 * Fills an ARGB texture from a random 64-bit seed taken from FastMaths.nextLong. Pixel x of a row
 * is hi when bit x is set, and each next row is the previous row shifted one bit each way and
 * XORed.
 */
package aiai.core.graphics;

import aiai.core.utility.FastMaths;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public class R90 extends BufferedImage {
	protected static Random rng = new Random(System.currentTimeMillis());
	
	public R90(Color lo, Color hi,  int width, int height) {
		super(width, height, TYPE_INT_ARGB);
		Graphics2D g2d = createGraphics();
		g2d.setColor(lo);
    long noise = FastMaths.nextLong(ThreadLocalRandom.current());	
		WritableRaster raster = getRaster();
		int[] c0 = {lo.getRed(), lo.getGreen(), lo.getBlue(), lo.getAlpha()};
		int[] c1 = {hi.getRed(), hi.getGreen(), hi.getBlue(), hi.getAlpha()};
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
        // A long shift uses the low six bits of x, so columns repeat every 64 pixels; for example,
        // x=70 reads bit 6.
        raster.setPixel(x,  y,  (((long) 1 << x) & noise) == 0 ? c0 : c1 );
			}
			// The right shift is arithmetic and the left shift feeds in a zero, so bits do not
			// wrap between the row ends.
			noise = (noise >> 1) ^ (noise << 1);
		}
	}
}
