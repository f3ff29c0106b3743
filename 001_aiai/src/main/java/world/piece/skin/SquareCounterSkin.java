package world.piece.skin;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

/**
 * Raised square counters in the owner's colour showing their count, one image per owner and
 * count.
 */
public class SquareCounterSkin extends BasePieceSkin
{

  // Counts 0 to MAX_COUNT-1 have an image, as many as a SquareCounter can hold
  private static final int MAX_COUNT = 40;

  @Override
  public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers,
      EnumSet<DisplayFlag> flags)
  {
    AgentColour[] agents = AgentColour.values();
    // Owners run from 0 to maxAgents inclusive, so with numPlayers 2, owners 0, 1 and 2 each get a
    // full set.
    int maxAgents = numPlayers > 0 ? numPlayers : agents.length - 1;
    // Squares take 90% of the cell so neighbours do not touch.
    int w = width * 9 / 10;

    for (int who = 0; who <= maxAgents; who++)
    {
      for (int ct = 0; ct < MAX_COUNT; ct++)
      {
        // A fresh image for every owner and count gives 40 images per owner.
        BufferedImage img = new BufferedImage(w, w, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = img.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setPaint(agents[who].pieceColour);
        g2d.fill3DRect(1, 1, w - 2, w - 2, true);
        g2d.drawImage(FontUtilities.createTextImage("" + ct, 0.6, agents[who].fgColour(), w, w), 0, 0, null);
        // The -w/2 offsets centre the image on its position.
        imageSets.put(key(ct, who), new ImageSet(-w / 2, -w / 2, 16, img));
      }
    }
    // Reports the full cell width, not the 90% square.
    return width;
  }

  /**
   * The owner's key with the counter's current value (its get() method) appended.
   */
  @Override
  public String[] displayKeys(Object state)
  {
    int count = 0;
    try
    {
      // Calls a public no-argument get() by reflection. A missing method, a null or a non-Integer
      // result prints a trace and leaves the count at 0.
      count = (Integer) state.getClass().getMethod("get").invoke(state);
    }
    catch (Exception e)
    { e.printStackTrace(); }
    return new String[] { super.displayKeys(state)[0] + "@" + count };
  }

  /**
   * Key is "SquareCounterSkin#<agent>@<count>".
   */
  public static String key(int countValue, int who)
  {
    // Only counts 0..MAX_COUNT-1 have an image under this key.
    return SquareCounterSkin.class.getSimpleName() + "#" + who + "@" + countValue;
  }

}
