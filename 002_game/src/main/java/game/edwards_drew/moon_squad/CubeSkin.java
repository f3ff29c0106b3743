/*
 * Builds square token images in five colours and registers each under a numbered key in the shared
 * image map. It also registers a variant under that key plus "x", made from a processed copy of
 * the square.
 */
package game.edwards_drew.moon_squad;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class CubeSkin extends BasePieceSkin {

  /**
   * Index 0 is left null so that colour numbers start at 1, and the loop starts past it.
   */
  private static final Colours[] COLOURS = new Colours[]{
      null,
      Colours.BLACK,
      Colours.MS_PINK,
      Colours.MS_PURPLE,
      Colours.ORANGE,
      Colours.WHITE,
  };

  @Override
  public int createGraphics(final Topology t,
                            final int cellSize,
                            final int floatSize,
                            final Map<String, ImageSet> isets,
                            final int numAgents,
                            final EnumSet<DisplayFlag> flags) {
    for (int col = 1; col < COLOURS.length; ++col) {
      // For cellSize 40 each square is 20 by 20 and is centred by offsets -10, -10. A cellSize
      // below 2 gives a zero size, which BufferedImage rejects.
      BufferedImage zimgSquare = squareImage(cellSize / 2, COLOURS[col].getColour());
      ImageSet isA = new ImageSet(-zimgSquare.getWidth() / 2, -zimgSquare.getHeight() / 2, 16, zimgSquare);
      isets.put(key(col), isA);
      ImageSet isB = new ImageSet(-zimgSquare.getWidth() / 2, -zimgSquare.getHeight() / 2, 16, ImageProcessing.shrimpify(zimgSquare, 50));
      isets.put(key(col) + "x", isB);
    }
    return cellSize;
  }

  public static String key(final int col) {
    // For col 3 this gives "CubeSkin#3".
    return CubeSkin.class.getSimpleName() + "#" + col;
  }

  private static BufferedImage squareImage(int floatSize, Color baseColour) {
    int size = floatSize;
    BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = img.createGraphics();

    g2d.setPaint(baseColour);
    // A one-pixel border is left unpainted, so it stays transparent in the ARGB image.
    g2d.fillRect(1, 1, floatSize - 2, floatSize - 2);

    return img;
  }
}
