/*
 * Loads one figure image from the class's resources, scales it to the cell and float sizes, and
 * registers it under the single key "ManSkin#".
 */
package game.edwards_drew.moon_squad;

import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.ResourceUtilities;
import aiai.core.world.topology.Topology;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import javax.imageio.ImageIO;

import world.piece.skin.BasePieceSkin;

public class ManSkin extends BasePieceSkin {

  private static final String IMAGE = "man200.png";

  @Override
  public int createGraphics(final Topology t,
                            final int cellSize,
                            final int floatSize,
                            final Map<String, ImageSet> isets,
                            final int numAgents,
                            final EnumSet<DisplayFlag> flags) {
    // This is returned even when loading fails; for cellSize 40 and floatSize 30 it is 30.
    int spacing = Math.min(cellSize, floatSize);
    try {
      URL url = ResourceUtilities.locateResource(getClass(), IMAGE);
      BufferedImage zimgBitmap = ImageIO.read(url);
      BufferedImage scaledZim = ImageProcessing.scaledImage(zimgBitmap, cellSize, floatSize, ImageProcessing.Fit.TRANSPARENT_PAD);
      // The negative half-size offsets centre the padded image on its position.
      ImageSet isC = new ImageSet(-scaledZim.getWidth() / 2, -scaledZim.getHeight() / 2, 16, scaledZim);
      isets.put(key() , isC);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return spacing;
  }

  public static String key() {
    return ManSkin.class.getSimpleName() + "#";
  }

}
