/*
 * Draws die faces: for each agent a rounded square in the agent's piece colour, then one copy for
 * each spot count from 0 to 6 with spots filled in the foreground colour. Each face is stored
 * under key(count, agent), and a shrimpified copy under that key plus "x".
 */
package world.piece.skin;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

public class DSixSkin extends BasePieceSkin
{

  /**
   * Row n holds the x positions, as fractions of the width, of the spots on an n-spot face; row 0
   * is a blank face.
   */
  private static final double[][] COORDS_X = {
      { }, 
      {0.500}, 
      {0.300,0.700}, 
      {0.300,0.500,0.700}, 
      {0.300,0.700,0.300,0.700}, 
      {0.300,0.700,0.500,0.300,0.700}, 
      {0.300,0.500,0.700,0.300,0.500,0.700}};

  /**
   * Entries pair by index with COORDS_X, so the rows for each count must keep the same length and
   * order in both tables.
   */
  private static final double[][] COORDS_Y = {
      { }, 
      {0.500}, 
      {0.300,0.700}, 
      {0.300,0.500,0.700}, 
      {0.300,0.300,0.700,0.700}, 
      {0.300,0.300,0.500,0.700,0.700}, 
      {0.300,0.300,0.300,0.700,0.700,0.700}};

  public DSixSkin()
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
      BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g2dMaster = bi.createGraphics();
      g2dMaster.setColor(agents[who].pieceColour);
      // Insets the square by a twentieth of the width; a 40 by 40 cell gives a 2-pixel margin and
      // a 36 by 36 square.
      int off = width / 20;
      RoundRectangle2D rr = new RoundRectangle2D.Double(off, off, width - 2 * off, height - 2 * off, 30, 30);
      g2dMaster.fill(rr);
      g2dMaster.setColor(agents[who].highlightColour);
      g2dMaster.draw(rr);

      // COORDS_Y has 7 rows, so counts 0 to 6 are made for each agent.
      for (int ct = 0; ct < COORDS_Y.length; ct++)
      {
        // Make circles
        BufferedImage img = ImageProcessing.deepCopy(bi);
        Graphics2D g2d = (Graphics2D) img.getGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setColor(agents[who].fgColour());

        for (int spot = 0; spot < COORDS_X[ct].length; spot++)
        {
          int w = width / 5;
          int h = height / 5;
          // Each spot is a fifth of the cell across, centred on its fractional point; for width 50
          // the single spot of count 1 has its corner at 25 - 5 = 20.
          Ellipse2D circle = new Ellipse2D.Double(
            width * COORDS_X[ct][spot] - w / 2,
            height * COORDS_Y[ct][spot] - h / 2,
            w, h
            );
          g2d.fill(circle);
        }

        // Add normal opacity
        ImageSet imgSetA = new ImageSet(-width / 2, -height / 2, 16, img);
        imageSets.put(key(ct, who), imgSetA);

        // For translucent imagesets
        ImageSet imgSetB = new ImageSet(-width / 2, -height / 2, 16, ImageProcessing.shrimpify(img, 100));
        imageSets.put(key(ct, who) + "x", imgSetB);
      }
    }

    return width;
  }

  /**
   * The arguments are count then agent, but the key lists the agent first: key(3, 1) gives
   * "DSixSkin#1@3".
   */
  public static String key(int ct, int who)
  {
    return DSixSkin.class.getSimpleName() + "#" + who + "@" + ct;
  }
}
