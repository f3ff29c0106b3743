/*
 * Loads a scaled image file for each agent from 1 up, taking the name from the subclass's filename
 * method, and stores it under SimpleName#agent with a shrimpified copy under that key plus "x".
 * Agents already in the map are skipped, and a null filename leaves the agent without images.
 * Width and height must both exceed 1, or nothing loads and 1 is returned.
 */
package world.piece.skin;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.FileImage;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

public abstract class FilePieceSkin extends BasePieceSkin
{

  public FilePieceSkin( )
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
      for (int who = 1; who <= maxAgents; who++)
      {
          String key = getClass().getSimpleName() + "#" + who;
          // Only the opaque key is checked; if it exists, neither image is loaded again on a
          // repeated call.
          if ( imageSets.containsKey(key) ) continue;

          String filename = filename( who );
          // This prints before the null check, so agents with no file also log "loading null".
          System.out.println( getClass() + " loading " + filename );
          if ( filename != null )
          {
            BufferedImage img
                = FileImage.loadScaledImage(
                    width, height,
                    filename
                    );
            
            imageSets.put(key, new ImageSet(-width / 2, -height / 2, 16, img));
            imageSets.put(
                key+"x",
                new ImageSet(-width / 2, -height / 2, 16, ImageProcessing.shrimpify(img,50))
                );
          }
      }
  
      return width;
    }
    
    return 1;
  }
  
  
  /**
   * Returns the file for an agent, or null for none; it is called only for agents 1 to maxAgents.
   */
  protected abstract String filename( int who );

}
