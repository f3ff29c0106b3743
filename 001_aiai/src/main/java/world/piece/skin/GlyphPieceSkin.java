/*
 * Draws a font glyph for each agent from 0 up, taking the character from the subclass's glyph and
 * glyphFallback methods, and stores it under SimpleName#agent unless that key is already present.
 * The glyph is drawn in the agent's lowlight and piece colours at 0.9 font scale.
 */
package world.piece.skin;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

public abstract class GlyphPieceSkin extends BasePieceSkin
{
  
  // /////////////////////
  // create graphics
  // /////////////////////
  @Override
  public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers,
      EnumSet<DisplayFlag> flags)
  {
    AgentColour[] agents = AgentColour.values();
    int maxAgents = numPlayers > 0 ? numPlayers : agents.length - 1;
    for (int who = 0; who <= maxAgents; who++)
    {
        String key = getClass().getSimpleName() + "#" + who;
        // Skipping existing keys stops a second call from redrawing images already made.
        if ( imageSets.containsKey(key) ) continue;

        BufferedImage img
          = FontUtilities.createPieceImage(
              glyph(who), glyphFallback(who),
              0.9, // fontScaleFactor
              agents[who].lowlightColour, agents[who].pieceColour,
              width, height
              );
  
        imageSets.put( key, new ImageSet(-width/2, -height/2, 16, img) );
    }
    
    return width; 
  }
  
  
  
  /**
   * Returns the glyph as an int code point; glyphFallback gives the char passed beside it.
   */
  protected abstract int glyph(int who);
  
  protected abstract char glyphFallback(int who);
}
