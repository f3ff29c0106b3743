/*
 * Draws a stone for each agent from 0 up in the colour from AgentColour.forIndex, storing it under
 * the agent number and under the colour's display name, plus shrimpified copies under both keys
 * with "x". An agent whose number key already exists is skipped. Width and height must both exceed
 * 1, or nothing is drawn and 1 is returned.
 */
package world.piece.skin;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.StoneImage;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

public class GoStoneSkin extends BasePieceSkin
{

  public GoStoneSkin()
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
      int maxAgents = numPlayers > 0 ? numPlayers : agents.length - 1;
      for (int who = 0; who <= maxAgents; who++)
      {
        String key = key(who);
        // Only the number key is checked, so a skipped agent's display-name entries are not
        // refreshed either.
        if (imageSets.containsKey(key)) continue;
  
        // Create master image
        BufferedImage imgBall;
        imgBall = new StoneImage(width, AgentColour.forIndex(who).pieceColour);
  
        // Add normal opacity
        imageSets.put(key, new ImageSet(-width / 2, -height / 2, 16, imgBall));
        // A new ImageSet wraps the same image, so the two keys hold separate sets over one
        // picture.
        imageSets.put(extkey(AgentColour.forIndex(who).displayName) ,
                new ImageSet(-width / 2, -height / 2, 16, imgBall));
  
        // For translucent imagesets
        BufferedImage newImg = ImageProcessing.shrimpify(imgBall, 50);
        imageSets.put(key + "x", new ImageSet(-width / 2, -height / 2, 16, newImg));
        imageSets.put(extkey(AgentColour.forIndex(who).displayName) + "x",
                new ImageSet(-width / 2, -height / 2, 16, newImg));
      }
  
      return width;
    }

    return 1;
  }



  public static String key(int who)
  {
    return GoStoneSkin.class.getSimpleName() + "#" + who;
  }




  /**
   * Same format as key, so extkey("1") equals key(1).
   */
  public static String extkey(String who)
  {
      return GoStoneSkin.class.getSimpleName() + "#" + who;
  }
}
