/*
 * Draws a disc for each agent from 0 up and stores it twice, under the agent number and under the
 * colour's display name, plus a shrimpified copy under each key with "x" appended. Width and
 * height must both exceed 1, or nothing is drawn and 1 is returned.
 */
package world.piece.skin;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.DiscImage;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

public class DiscSkin extends BasePieceSkin
{

  public DiscSkin()
  {
  }



  // /////////////////////
  // create graphics
  // /////////////////////
  @Override
  public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers,
      EnumSet<DisplayFlag> flags)
  {
    if ( width > 1 )
    if ( height > 1 )
    {
      AgentColour[] agents = AgentColour.values();
      // numPlayers of 0 or less covers every AgentColour; a positive value is the highest agent
      // number drawn.
      int maxAgents = numPlayers > 0 ? numPlayers : agents.length - 1;
      for (int who = 0; who <= maxAgents; who++)
      {
        // Create master image
        BufferedImage imgDisc = new DiscImage(width, who);
  
        // Add normal opacity
        ImageSet imgSetA = new ImageSet(-width / 2, -height / 2, 16, imgDisc);
        imageSets.put(key(who), imgSetA);
        // Both keys hold one ImageSet object and share the DiscSkin# prefix, so display names and
        // number strings live in one key space.
        imageSets.put(extkey(AgentColour.forIndex(who).displayName), imgSetA);
  
        // For translucent imagesets
        ImageSet imgSetB = new ImageSet(-width / 2, -height / 2, 16, ImageProcessing.shrimpify(imgDisc, 50));
        imageSets.put(key(who) + "x", imgSetB);
        imageSets.put(extkey(AgentColour.forIndex(who).displayName) + "x", imgSetB);
      }
  
      return width;
    }

    return 1;
  }



  public static String key(int who)
  {
    return DiscSkin.class.getSimpleName() + "#" + who;
  }



  /**
   * Same format as key but with a name, so extkey("3") equals key(3).
   */
  public static String extkey(String who)
  {
    return DiscSkin.class.getSimpleName() + "#" + who;
  }
}
