/*
 * Draws one round stone image per player and registers it under a per-player key that ScaffoldGame
 * uses to draw each stone. Each image is a white disc with a smaller disc of the player's colour
 * on top, which leaves a thin white rim.
 */
package game.lannan;

import aiai.core.graphics.Colours;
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

//------------------------------------------------------------------------------

public class RoundSkin extends BasePieceSkin
{
  /**
   * Indexed by player number, with the loop starting at player 1, so entry 0 is never read; player
   * 1 gets white and player 2 black.
   */
  private static final Color[] COLOURS =
    {
      null,
      Colours.WHITE.getColour(),
      Colours.BLACK.getColour()
    };

  @Override
  public int createGraphics(Topology t, int width, int height,
                            Map<String,ImageSet> imageSets, int numPlayers,
                            EnumSet<DisplayFlag> flags)
  {
    for (int who = 1; who <= numPlayers; ++who)
    {
      BufferedImage bi = new BufferedImage(width, height,
                                           BufferedImage.TYPE_INT_ARGB);
      Graphics2D g2d = (Graphics2D)bi.getGraphics();

      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                           RenderingHints.VALUE_ANTIALIAS_ON);
      g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
                           RenderingHints.VALUE_RENDER_QUALITY);

      // The rim width scales with the image: for width 40, r is 2, so the white disc sits at (1,1)
      // with size 38 and the coloured disc at (2,2) with size 36.
      int r = width / 20;

      g2d.setColor(Color.WHITE);
      g2d.fillOval(r / 2, r / 2, width - r, height - r);
 
      g2d.setColor(COLOURS[who]);
      g2d.fillOval(r, r, width - 2 * r, height - 2 * r);

      // The negative half-size offsets place the image's centre on the cell position.
      ImageSet imageSet =
        new ImageSet(-width/2, -height/2, 16, bi);
      imageSets.put(key(who), imageSet);
    }

    return width;
  }


  /**
   * Builds keys such as "RoundSkin#2"; drawables in ScaffoldGame must build the same key to find
   * the image.
   */
  public static String key(int col)
  {
    return RoundSkin.class.getSimpleName() + "#" + col;
  }
}

//------------------------------------------------------------------------------
