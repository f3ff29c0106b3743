/*
 * Fills an ARGB texture from a random 32-bit row word: pixel x of a row is hi when bit x is set
 * and lo otherwise. Each next row is the left-shifted word XOR the word XOR the right-shifted
 * word.
 */
package aiai.core.graphics;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public class R150 extends BufferedImage {

	protected static Random rng = new Random(System.currentTimeMillis());
	
	public R150(Color lo, Color hi,  int width, int height) {
		super(width, height, TYPE_INT_ARGB);
		Graphics2D g2d = createGraphics();
		g2d.setColor(lo);
		int noise = ThreadLocalRandom.current().nextInt();	
		WritableRaster raster = getRaster();
		int[] c0 = {lo.getRed(), lo.getGreen(), lo.getBlue(), lo.getAlpha()};
		int[] c1 = {hi.getRed(), hi.getGreen(), hi.getBlue(), hi.getAlpha()};
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// 1 << x is an int shift that uses only the low five bits of x, so the columns
				// repeat every 32 pixels.
				raster.setPixel(x,  y,  ((1 << x) & noise) == 0 ? c0 : c1 );
			}
			// The arithmetic >> copies the sign bit, and << brings in a zero, so the row ends do
			// not wrap around.
			noise = (noise >> 1) ^ noise ^ (noise << 1);
		}
	}
}
