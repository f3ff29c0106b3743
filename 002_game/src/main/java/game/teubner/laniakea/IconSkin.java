/*
 * Loads four piece icons from resources and scales each into a square of the cell spacing. Each is
 * registered in the shared image-set map under the key built by key(idx).
 */
package game.teubner.laniakea;

import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.ResourceUtilities;
import aiai.core.world.topology.Topology;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import javax.imageio.ImageIO;

import world.piece.skin.BasePieceSkin;

public class IconSkin extends BasePieceSkin
{

  /**
   * The spacing is the smaller of width and height, so 800 by 600 scales every icon into a 600 by
   * 600 square and returns 600.
   */
  @Override
  public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags) {
    int spacing = Math.min(width, height);
    // The loop begins at 1 because slot 0 of IMAGES holds no file name.
    for (int idx = 1; idx < IMAGES.length; idx++)
      render(imageSets, spacing, idx);
    return spacing;
  }

  private void render(Map<String, ImageSet> imageSets, int spacing, int idx) {
    try
    {
      URL url = ResourceUtilities.locateResource(getClass(), IMAGES[idx]);

      BufferedImage imgBitmap = ImageIO.read(url);

      BufferedImage img = ImageProcessing.scaledImage(imgBitmap, spacing, spacing, ImageProcessing.Fit.TRANSPARENT_PAD);

      // Negative half-size offsets centre the image on its position.
      imageSets.put(key(idx), new ImageSet(-img.getWidth() / 2, -img.getHeight() / 2, 16, img));
    }
    catch (IOException e)
    {
      // A failed read is only printed, so that icon gets no map entry while the rest still load.
      e.printStackTrace();
    }
  }

  public static String key(int idx)
  {
    return IconSkin.class.getSimpleName() + "#" + idx;
  }


  //---------------------------------------------------------------------------------------------|


  final static int TURTLE = 1;
  final static int FROG = 2;
  final static int ARROW_L = 3;
  final static int ARROW_R = 4;

  // index 0 is unused; images start at index 1
  final static String[] IMAGES = new String[5];
  static {
    IMAGES[TURTLE] = "Turtle_S200.png";
    IMAGES[FROG] = "Frog.png";
    IMAGES[ARROW_L] = "ArrowL.png";
    IMAGES[ARROW_R] = "ArrowR.png";
  }

}
