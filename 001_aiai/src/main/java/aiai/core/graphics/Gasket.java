/*
 * Builds an ARGB image filled with the lo colour, then splits it into a 3×3 grid and recurses into
 * the eight outer cells, leaving the centre cell in lo. Once a cell is 9 pixels or less on a side
 * it is painted in hi.
 */
package aiai.core.graphics;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Random;

/**
 * A simple of generator of a grid pattern (a.k.a Sierpinski Gasket)
 * 
 */
public class Gasket extends BufferedImage {
  protected static Random rng = new Random(System.currentTimeMillis());

  public Gasket(Color lo, Color hi, int width, int height) {
    super(width, height, TYPE_INT_ARGB);
    Graphics2D g2d = createGraphics();
    g2d.setColor(lo);
    g2d.fillRect(0, 0, width, height);
    render(0, 0, width, height, hi);
  }

  void render(int x, int y, int w, int h, Color hi) {
    if (w > 9 && h > 9) {
      // (w+1)/3 rounds the thirds so the columns add up exactly. For example, w=28 gives newW=9,
      // so the corners are 9 wide and the middle column is 28-18=10 wide.
      int newW = (w + 1) / 3;
      int newH = (h + 1) / 3;
      int x1 = x + newW;
      int x2 = x + w - newW;
      int y1 = y + newH;
      int y2 = y + h - newH;

      render(x, y, newW, newH, hi);
      render(x1, y, w - 2 * newW, newH, hi);
      render(x2, y, newW, newH, hi);

      render(x, y1, newW, h - 2 * newH, hi);
      render(x2, y1, newW, h - 2 * newH, hi);

      render(x, y2, newW, newH, hi);
      render(x1, y2, w - 2 * newW, newH, hi);
      render(x2, y2, newW, newH, hi);

      return;
    }
    Graphics2D g2d = createGraphics();
    g2d.setColor(hi);
    g2d.fillRect(x, y, w, h);
  }
}
