/*
 * For each agent from 0 up, draws a plain disc as the man and a second disc with a crown glyph on
 * top as the king. Men go under key(agent, false), which matches the base displayKeys form, and
 * kings under key(agent, true) with a "/k" suffix.
 */
package world.piece.skin;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.DiscImage;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

public class DraughtsManSkin extends BasePieceSkin
{

  public DraughtsManSkin()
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
    int maxAgents = numPlayers > 0 ? numPlayers : agents.length - 1;
    // Includes agent 0; numPlayers must not exceed the colour count minus one.
    for (int who = 0; who <= maxAgents; who++)
    {
      // Create master image
      BufferedImage imgStone = new DiscImage(width, who);
      ImageSet man = new ImageSet(-width / 2, -height / 2, 16, imgStone);
      imageSets.put(key(who, false), man);

      // A separate disc is made for the king so the crown is not drawn onto the man image already
      // stored.
      BufferedImage imgKing = new DiscImage(width, who);
      Graphics2D g2d = (Graphics2D) imgKing.getGraphics();
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
               RenderingHints.VALUE_ANTIALIAS_ON);
      g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
               RenderingHints.VALUE_RENDER_QUALITY);

      // Renders the chess king character, with 'K' as fallback, at 0.7 font scale in the agent's
      // piece and foreground colours, sized to the whole cell.
      BufferedImage crown
          = FontUtilities.createPieceImage(
              '\u2654', 'K', 0.7,
              agents[who].pieceColour, agents[who].fgColour(),
              width, height
              );

      // The crown is drawn at the disc's top-left corner, over the disc.
      g2d.drawImage(crown, 0, 0, null);
      ImageSet king = new ImageSet(-width / 2, -height / 2, 16, imgKing);
      imageSets.put(key(who, true), king);
    }

    return width;
  }

  /**
   * key(2, true) gives "DraughtsManSkin#2/k" and key(2, false) gives "DraughtsManSkin#2".
   */
  public static String key(int who, boolean isKing)
  {
    return DraughtsManSkin.class.getSimpleName() + "#" + who + (isKing ? "/k" : "");
  }
}
