/*
 * Builds the stone images for pieces, one for each index from 0 to numPlayers, coloured green for
 * stalks and white and red for the players. Each image is stored under key(index) and under the
 * agent colour's display name, with a shrimpify variant under both keys plus an x suffix.
 */
package game.zapawa.flowershop;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.StoneImage;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class FlowerStoneSkin extends BasePieceSkin {
  /** Index 0 (stalks) is green */
  private static final Color[] COLOURS =
      new Color[] {Colours.GREEN.getColour(), Colours.WHITE.getColour(), Colours.RED.getColour()};

  @Override
  public int createGraphics(final Topology t, final int width, final int height,
      final Map<String, ImageSet> imageSets, final int numPlayers,
      final EnumSet<DisplayFlag> flags) {
    // Sizes of 1 or less produce no images.
    if (width <= 1 || height <= 1) {
      return 1;
    }
    for (int who = 0; who <= numPlayers; who++) {
      final String key = key(who);
      // Keys already present are kept, so repeated calls do not rebuild images.
      if (!imageSets.containsKey(key)) {
        final BufferedImage imgBall = new StoneImage(width, COLOURS[who]);
        imageSets.put(key, new ImageSet(-width / 2, -height / 2, 16, imgBall));
        imageSets.put(extkey(AgentColour.forIndex(who).displayName),
            new ImageSet(-width / 2, -height / 2, 16, imgBall));

        final BufferedImage newImg = ImageProcessing.shrimpify(imgBall, 50);
        imageSets.put(key + "x", new ImageSet(-width / 2, -height / 2, 16, newImg));
        imageSets.put(extkey(AgentColour.forIndex(who).displayName) + "x",
            new ImageSet(-width / 2, -height / 2, 16, newImg));
      }
    }
    return width;
  }

  public static String key(final int who) {
    return FlowerStoneSkin.class.getSimpleName() + "#" + who;
  }

  /**
   * Same format as key, but taking a name in place of an index.
   */
  public static String extkey(final String who) {
    return FlowerStoneSkin.class.getSimpleName() + "#" + who;
  }
}
