/*
 * Fills an ARGB texture row by row from a random int. Pixel x is hi when bit x of the current word
 * is set, and each next word is (left shift OR word) XOR right shift.
 */
package aiai.core.graphics;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Rule 30 cellular automaton texture generator
 * 
 *
 */
public class R30 extends BufferedImage {
  public R30(Color lo, Color hi,  int width, int height) {
    super(width, height, TYPE_INT_ARGB);
    Graphics2D g2d = createGraphics();
    g2d.setColor(lo);
    int noise = ThreadLocalRandom.current().nextInt();	
    WritableRaster raster = getRaster();
    int[] c0 = {lo.getRed(), lo.getGreen(), lo.getBlue(), lo.getAlpha()};
    int[] c1 = {hi.getRed(), hi.getGreen(), hi.getBlue(), hi.getAlpha()};
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        // The int shift takes x modulo 32, so for example x=33 reads bit 1 and the pattern repeats
        // every 32 columns.
        raster.setPixel(x,  y,  ((1 << x) & noise) == 0 ? c0 : c1 );
      }
      // << feeds a zero into bit 0, while the arithmetic >> copies the sign bit, so the edges are
      // not wrapped.
      noise = ((noise << 1) | noise) ^ (noise >> 1);
    }
  }
}
