/*
 * Draws one green disc with a darker glowing outline, centred in a width by height image, and puts
 * it in the shared image map under key(), replacing any earlier entry. It returns the width, or 1
 * without drawing when either side is 4 pixels or less.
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
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * A skin for the {@link ChinaTangle} game.
 */
public class Dot extends BasePieceSkin
  {

  /**
   * {@inheritDoc}
   * <p>
   * Draw a green dot image.
   * 
   * @return Side-length of image
   */
  @Override
  public int createGraphics(final Topology t, final int width, final int height, final Map<String, ImageSet> imageSets,
                            final int numPlayers, final EnumSet<DisplayFlag> flags)
    {
    if (width <= 4 || height <= 4) return 1;
    final BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    final Graphics2D g2 = img.createGraphics();
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    final int cx = img.getWidth() / 2;
    final int cy = img.getHeight() / 2;
    // The diameter is a third of the width: for width 30, d is 10 and the disc spans cx-5 to cx+5.
    // Because d/2 is integer division, an odd d such as 11 spans cx-5 to cx+6.
    final int d = width / 3;
    final Shape s = new Ellipse2D.Double(cx - (d / 2), cy - (d / 2), d, d);
    g2.setColor(Colours.GREEN.getColour());
    // Filling first keeps the outline drawn on top of the disc's edge.
    g2.fill(s);
    ImageProcessing.drawWithGlowingOutline(g2, Colours.GREEN.getColour().darker(), s, 1, width / 5, 2);
    imageSets.put(key(), new ImageSet(-img.getWidth() / 2, -img.getHeight() / 2, 16, img));
    return width;
    }

  /**
   * @return The {@link Skin} key.
   */
  public static String key()
    {
    return Dot.class.getSimpleName();
    }
  }
