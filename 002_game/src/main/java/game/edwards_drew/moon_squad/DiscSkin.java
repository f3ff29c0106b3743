/*
 * Builds disc token images, one colour per agent, and registers each image set under two keys: the
 * agent number and the agent colour's display name. Each key also gets an "x" variant made from a
 * processed copy of the disc.
 */
package game.edwards_drew.moon_squad;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.Colours;
import aiai.core.graphics.DiscImage;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class DiscSkin extends BasePieceSkin {

  /**
   * Index 0 is null and agents are numbered from 1, so a numAgents above 2 runs past the end of
   * this array.
   */
  private static final Colours[] COLOURS = new Colours[]{
      null,
      Colours.COBALT,
      Colours.YELLOW,
  };
  @Override
  public int createGraphics(final Topology t,
                            final int cellSize,
                            final int floatSize,
                            final Map<String, ImageSet> isets,
                            final int numAgents,
                            final EnumSet<DisplayFlag> flags) {
    // Sizes this small register no images, and 1 is returned instead of cellSize.
    if (cellSize <= 1 || floatSize <= 1) return 1;
    for (int who = 1; who <= numAgents; ++who) {
      BufferedImage zimgDisc = new DiscImage(cellSize, COLOURS[who].getColour());
      ImageSet isA = new ImageSet(-cellSize/2, -floatSize/2, 16, zimgDisc);
      isets.put(key(who), isA);
      // Both keys map to the same ImageSet object, so a lookup by number or by colour name gets
      // identical graphics.
      isets.put(extkey(AgentColour.forIndex(who).displayName), isA);
      ImageSet isB = new ImageSet(-cellSize/2, -floatSize/2, 16, ImageProcessing.shrimpify(zimgDisc, 50));
      isets.put(key(who) + "x", isB);
      isets.put(extkey(AgentColour.forIndex(who).displayName) + "x", isB);
    }
    return cellSize;
  }

  public static String key(final int who) {
    return DiscSkin.class.getSimpleName() + "#" + who;
  }
  public static String extkey(String who) {
    return DiscSkin.class.getSimpleName() + "#" + who;
  }

}
