/*
 * Loads and registers the piece images: one fly and one rock image, and a spider image for each of
 * four player colours at powers 1 to 8, all stored under key so that drawables can find them.
 */
package game.st.wof;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.FileImage;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.ResourceUtilities;
import aiai.core.world.topology.Topology;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

public class WOFDrawables extends BasePieceSkin {

  @Override
  public int createGraphics(
      final Topology topology,
      final int width,
      final int height,
      final Map<String, ImageSet> imageSets,
      final int numPlayers,
      final EnumSet<DisplayFlag> flags) {
    // Neutral pieces are keyed as owner 0 with power 1 for a fly and power 2 for a rock; only
    // these two images are made transparent.
    addScaledImage(width, height, imageSets, 0, 1, "Fly.png", true);
    addScaledImage(width, height, imageSets, 0, 2, "Rock.png", true);

    // Image names join the colour's displayName with the power, which gives 32 spider images.
    for (int power = 1; power <= 8; ++power) {
      for (int who = 1; who <= 4; ++who) {
        final AgentColour colour = AgentColour.forIndex(who);
        addScaledImage(
            width, height, imageSets, who, power, colour.displayName + power + ".png", false);
      }
    }
    return width;
  }

  private static void addScaledImage(
      final int width,
      final int height,
      final Map<String, ImageSet> imageSets,
      final int who,
      final int power,
      final String filename,
      final boolean makeTransparent) {
    final String key = key(who, power);
    // An existing key is left alone, so repeated calls load each image once.
    if (imageSets.containsKey(key)) {
      return;
    }

    final URL url = ResourceUtilities.locateResource(WOFDrawables.class, "images/" + filename);
    final BufferedImage img =
        FileImage.loadLocalImage(width, height, url, makeTransparent);
    // Offsets of minus half the size centre the image on its cell.
    final ImageSet imageSet = new ImageSet(-width / 2, -height / 2, 16, img);
    imageSets.put(key, imageSet);
  }

  public static String key(final int who, final int power) {
    if (who == 0 && power == 1) {
      return "Fly";
    } else if (who == 0 && power == 2) {
      return "Rock";
    } else {
      // For example, key(3, 5) gives Spider#3/5.
      return "Spider#" + who + "/" + power;
    }
  }
}
