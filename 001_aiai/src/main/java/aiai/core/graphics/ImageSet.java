/*
 * Holds an image with a pixel offset and a layer number. Instances sort in ascending layer order
 * through compareTo. For flippable sets, getRotatedImage builds a 180-degree rotated copy once and
 * caches it; for other sets it returns the original image.
 */
package aiai.core.graphics;

import java.awt.Point;
import java.awt.image.BufferedImage;

/**
 * A tuple holding image & offset & depth data for a background.
 */
public class ImageSet implements Comparable<ImageSet> {
  /**
   * The layer constants rise in value, so anything sorted by layer puts the table first and the
   * overlay last.
   */
  public static final int TABLE_LAYER   =   0;
  public static final int PIECE_LAYER   =  16;
  public static final int OVERLAY_LAYER = 100;
  public static final int MAX_LAYERS    = 255;

  private final BufferedImage image;
  /**
   * Stays null until getRotatedImage is first called on a flippable set.
   */
  private BufferedImage rotatedImage;
  private final Point offset;
  private final int layer;
  private final boolean isFlippable;

  public ImageSet(int x, int y, int lyr, BufferedImage img, boolean isFlippable) {
    layer = lyr;
    offset = new Point(x, y);
    image = img;
    this.isFlippable = isFlippable;
    if (isFlippable) {
      System.out.println("Flippable!");
    }
  }

  public ImageSet(int lyr, BufferedImage img) {
    this(0, 0, lyr, img, false);
  }

  public ImageSet(int x, int y, int lyr, BufferedImage img) {
    this(x, y, lyr, img, false);
  }

  public BufferedImage getImage() {
    return image;
  }

  public BufferedImage getRotatedImage() {
    if (!isFlippable) {
      return image;
    }
    if (rotatedImage == null) {
      rotatedImage = ImageProcessing.rotate180(image);
    }
    return rotatedImage;
  }

  public int getLayer() {
    return layer;
  }

  public Point getOffset() {
    return offset;
  }

  @Override
  public int compareTo(ImageSet that) {
    // The subtraction gives ascending order. For example, TABLE_LAYER against PIECE_LAYER yields
    // -16, so the table sorts first.
    return layer - that.layer;
  }

  public boolean isFlippable() {
    return isFlippable;
  }
}
