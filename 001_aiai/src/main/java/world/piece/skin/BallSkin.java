/*
 * Draws one plain ball per agent colour and stores it under key(agent), which has the same
 * name#agent form that BasePieceSkin.displayKeys builds for a piece owner.
 */
package world.piece.skin;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.BallImage;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

public class BallSkin extends BasePieceSkin
{
    
  public BallSkin()
  {
  }
  
  
  
  ///////////////////////
  // create graphics
  ///////////////////////
  @Override
  public int createGraphics(
        Topology t,
        int width, int height,
        Map<String,ImageSet> imageSets,
        int numPlayers,
        EnumSet<DisplayFlag> flags
		)
  {
    AgentColour[] agents = AgentColour.values();
    // numPlayers of 0 or less covers every colour after index 0; a positive value must not exceed
    // the colour count minus one.
    int maxAgents = numPlayers>0 ? numPlayers : agents.length-1;
    // Starts at 1, so agent 0 gets no ball image.
    for ( int who=1; who<=maxAgents; who++ )
    {
      // Create master image
      BufferedImage imgBall = new BallImage(width, agents[who].pieceColour );


      // Add normal opacity
      ImageSet imgSetA = new ImageSet(-width/2, -height/2, 16, imgBall);
      imageSets.put( key(who), imgSetA );
    }

    return width;
  }



  /**
   * key(3) gives "BallSkin#3".
   */
  public static String key( int who )
  {
    return BallSkin.class.getSimpleName() + "#" + who;
  }

}
