/*
 * Builds six overlay images, one per hex direction. Each is a silver line with a glowing outline,
 * running from the image centre to its edge, stored in the shared image map under key(direction).
 * Directions are drawn from 0 to 5, and the method returns as soon as a key is already present,
 * leaving the existing entries as they are.
 */
package game.cf.chinatangle;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * A skin for the {@link ChinaTangle} game.
 */
public class Connector extends BasePieceSkin
  {

  /**
   * {@inheritDoc}
   * <p>
   * Draw 6 line segments in different directions.
   * 
   * @return Side-length of image
   */
  @Override
  public int createGraphics(final Topology t, final int width, final int height, final Map<String, ImageSet> imageSets,
                            final int numPlayers, final EnumSet<DisplayFlag> flags)
    {
    // Sizes of 4 pixels or less draw nothing and report a side of 1.
    if (width <= 4 || height <= 4) return 1;

    for (int dir = 0; dir < 6; ++dir)
      {
      final String key = key(dir);
      // Another skin has got there first
      if (imageSets.containsKey(key)) return width;
      final BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      final Graphics2D g2 = img.createGraphics();
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

      // Dir 0 starts at minus 120 degrees and each step adds 60, giving -120, -60, 0, 60, 120 and
      // 180. With y growing downwards, dir 0 points up and to the left.
      final double angle = -(Math.PI * 2 / 3) + (Math.PI * dir / 3);
      // A length of the full width puts the far end outside the image, so the segment is clipped
      // at the border.
      final double r = width;
      final double cx = img.getWidth() / 2;
      final double cy = img.getHeight() / 2;
      final Shape s = new Line2D.Double(cx, cy, cx + (r * Math.cos(angle)), cy + (r * Math.sin(angle)));
      ImageProcessing.drawWithGlowingOutline(g2, Colours.SILVER.getColour(), s, 1, width / 5, 2);
      imageSets.put(key, new ImageSet(-img.getWidth() / 2, -img.getHeight() / 2, 16, img));
      }
    return width;
    }

  /**
   * @param direction
   *          In range [0,5]
   * @return The {@link Skin} key.
   */
  public static String key(final int direction)
    {
    return Connector.class.getSimpleName() + "#" + direction;
    }
  }
