/*
 * Builds a ball image for each agent colour, then copies it once for each counter value from 0 up
 * to MAX_COUNT minus one and writes that value on the copy. Every copy goes into the caller's
 * imageSets map under key(count, agent), so a later call with the same arguments replaces earlier
 * entries. The returned width is the size the images were drawn at.
 */
package world.piece.skin;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.BallImage;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

public class BallCounterSkin extends BasePieceSkin
{

  // Number of counter values an image is made for
  private static final int MAX_COUNT = 30;

  public BallCounterSkin()
  {
  }



  // /////////////////////
  // create graphics
  // /////////////////////
  @Override
  public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers,
      EnumSet<DisplayFlag> flags)
  {
    AgentColour[] agents = AgentColour.values();
    // With numPlayers 0 or less every AgentColour is used; a positive value must not exceed the
    // colour count minus one, or agents[who] runs past the array.
    int maxAgents = numPlayers > 0 ? numPlayers : agents.length - 1;
    
    // Agent 0 is included, so the loop makes maxAgents plus one sets of balls.
    for (int who = 0; who <= maxAgents; who++)
    {
      // Create master image
      BufferedImage bi = new BallImage(width, agents[who].pieceColour);

      for (int ct = 0; ct < MAX_COUNT; ct++)
      {
        // Add counter
        BufferedImage imgBall = ImageProcessing.deepCopy(bi);
        Graphics2D g2d = (Graphics2D) imgBall.getGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        FontMetrics fm = g2d.getFontMetrics();
        Color contrast = agents[who].fgColour();
        g2d.setColor(contrast);
        String s = "" + ct;
        Rectangle2D rect = fm.getStringBounds(s, g2d);
        // Width is used for both axes; for width 40 and text bounds 8 by 15, x is 20 - 4 = 16 and
        // the baseline y is 20 - 7 = 13.
        g2d.drawString(s, width / 2 - (int) (rect.getWidth() / 2.0), width / 2 - (int) (rect.getHeight() / 2.0));

        // Add normal opacity
        ImageSet imgSetA = new ImageSet(-width / 2, -height / 2, 16, imgBall);
        imageSets.put(key(ct, who), imgSetA);
      }
    }

    return width;
  }



  /**
   * The arguments are count then agent, but the string lists the agent first: key(5, 2) gives
   * "BallCounterSkin#2@5".
   */
  public static String key(int countValue, int co)
  {
    return BallCounterSkin.class.getSimpleName() + "#"
        +  co + "@" + countValue;
  }

}
