/*
 * Draws one disc per colour passed to the constructor, indexed by agent number, and stores each
 * under key(agent). Width and height must both exceed 1; otherwise nothing is drawn and 1 is
 * returned.
 */
package world.piece.skin;

import aiai.core.graphics.DiscImage;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

public class ColouredDiscSkin extends BasePieceSkin
{

  /**
   * Indexed by agent number; a null entry means that agent gets no disc.
   */
  private final Color[] colours;


  public ColouredDiscSkin( Color... colours )
  {
    this.colours = colours;  // one colour per agent number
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
      for (int who = 0; who < colours.length; who++)
      {
        if ( colours[who] != null )
        {
          // Create master image
          BufferedImage imgDisc = new DiscImage(width, colours[who]);
  
          // Add normal opacity
          ImageSet imgSetA = new ImageSet(-imgDisc.getWidth() / 2, -imgDisc.getHeight() / 2, 16, imgDisc);
          imageSets.put( key(who), imgSetA );
        }
      }
  
  
      return width;
    }
    
    return 1;
  }



  /**
   * key(0) gives "ColouredDiscSkin#0".
   */
  public static String key(int who)
  {
    return ColouredDiscSkin.class.getSimpleName() + "#" + who;
  }

}
