/*
 * Builds disc images for each player in that player's colour, one for every count from 1 to
 * MAX_COUNT, and stores them in the caller's map under names made by key. A count of 1 stays a
 * plain disc; higher counts get the number drawn in the player's pen colour. Each image is stored
 * again in a shrimpified form under the same name plus "x". COLOURS is public so board skins can
 * colour their sides to match.
 */
package game.edwards_drew.adere;

import aiai.core.graphics.Colours;
import aiai.core.graphics.DiscImage;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * Round disc counters, one colour per player, numbered with the count they hold.
 */
public class RoundCounterSkin extends BasePieceSkin
  {
  /**
   * Highest count that gets an image; larger counts have no entry in the map.
   */
  private static final int MAX_COUNT = 25;

  /**
   * Indexed by player number, with slot 0 null, so createGraphics needs numPlayers of at most 2.
   */
  public static final Color COLOURS[] = { null , Colours.YELLOW.getColour() , Colours.BLUE.getColour() };
  static final Color PENS[]    = { null , Colours.BLACK .getColour() , Colours.WHITE.getColour() };
  
  public int createGraphics(final Topology t,final int width,final int height,final Map<String,ImageSet> imageSets,final int numPlayers,final EnumSet<DisplayFlag> flags)
    {
    for(int who=1 ; who<=numPlayers ; who++)
      {
      final BufferedImage bi = new DiscImage(width,COLOURS[who]);
      
      for(int ct=1 ; ct<=MAX_COUNT ; ct++)                                    // One image per count value shown on the counter
        {
        // Each count draws on its own copy, so numbers never accumulate on the shared disc bi.
        final BufferedImage imgSquare = ImageProcessing.deepCopy(bi);

        final Graphics2D g2d = (Graphics2D)imgSquare.getGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING,   RenderingHints.VALUE_RENDER_QUALITY);

        if (ct>1)                                                             // A count of 1 is drawn without a number
          {
          final BufferedImage number = FontUtilities.createTextImage(""+ct,0.9,PENS[who],width,height);
          g2d.drawImage(number,0,0,null);
          }

        final ImageSet imgSetA = new ImageSet(-width/2,-height/2,16,imgSquare);
        imageSets.put(key(ct,who),imgSetA);

        final ImageSet imgSetB = new ImageSet(-width/2,-height/2,16,ImageProcessing.shrimpify(imgSquare,50));  // Alternate set, keyed with an "x" suffix
        imageSets.put(key(ct,who)+"x",imgSetB);
        }
      }
    
    return width;
    }

  /**
   * Example: key(3,1) gives "RoundCounterSkin#1@3". The simple name is taken from this class
   * itself, so subclasses produce the same keys.
   */
  public static String key(final int countValue,final int co)
    {
    return RoundCounterSkin.class.getSimpleName()+"#"+co+"@"+countValue;
    }
  }
