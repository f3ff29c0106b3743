package aiai.core.graphics;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Texture generator using the Rule 184 cellular automaton
 * 
 * Each row is derived from the one above it, and the pattern is reseeded
 * with a random row every 32 rows to establish a new starting pattern
 * 
 */
public class R184 extends BufferedImage {

  public R184(Color lo, Color hi,  int width, int height) {
    super(width, height, TYPE_INT_ARGB);
    Graphics2D g2d = createGraphics();
    g2d.setColor(lo);
    // One 64-bit row of cells; bit x selects the colour of column x, and columns past 63 wrap
    // because long shift counts use the low 6 bits.
    long noise = ThreadLocalRandom.current().nextLong();	
    WritableRaster raster = getRaster();
    int[] c0 = {lo.getRed(), lo.getGreen(), lo.getBlue(), lo.getAlpha()};
    int[] c1 = {hi.getRed(), hi.getGreen(), hi.getBlue(), hi.getAlpha()};
    System.out.println("==== noise: " + noise);
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        raster.setPixel(x,  y,  (((long) 1 << x) & noise) == 0 ? c0 : c1 );
      }
      System.out.println("noise: " + noise);
      // t1 and t3 hold each cell's neighbours shifted in from either side; the three terms below
      // are the live-cell cases of Rule 184 for the next row.
      long t1 = noise >> 1;
      long t2 = noise;
      long t3 = noise << 1;
      long t4 = t1 & t3;
      long t5 = (t1 & (~t2)) & (~t3);
      long t6 = (~t1) & t2 & t3;
      noise = t4 | t5 | t6;
      // Reseeds on rows 0, 32, 64 and so on, after the next row has been computed, so that row is
      // discarded.
      if ((y & 0x1f) == 0) {
        noise = ThreadLocalRandom.current().nextLong();	
      }
    }
  }
}
