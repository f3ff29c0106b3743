package lorderix.world.skin;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import lorderix.world.piece.LPiece;

import world.piece.skin.BasePieceSkin;

/**
 * Draws an L piece as one four-cell shape per owner and orientation, placed by its corner cell.
 * Rows grow upwards on screen, so a row offset of +1 is one cell above the corner.
 */
public class LPieceSkin extends BasePieceSkin
{

  @Override
  public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers,
      EnumSet<DisplayFlag> flags)
  {
    AgentColour[] agents = AgentColour.values();
    // With no player count, images are made for every colour; otherwise for colours 0 to
    // numPlayers, which must be below the number of colours.
    int maxAgents = numPlayers > 0 ? numPlayers : agents.length - 1;
    // E.g. a 40 px cell gives a 4 px inset; the inset is never below 1 px.
    int inset = Math.max(1, width / 10);
    for (int orient = 0; orient < LPiece.NUM_ORIENTS; orient++)
    {
      int[][] area = LPiece.area[orient];
      // The bounds start at 0 so the corner cell (0,0) always lies inside them.
      int minR = 0, maxR = 0, minC = 0, maxC = 0;
      for (int[] p : area)
      {
        minR = Math.min(minR, p[0]);
        maxR = Math.max(maxR, p[0]);
        minC = Math.min(minC, p[1]);
        maxC = Math.max(maxC, p[1]);
      }
      // The outline of the four cells, shrunk by the inset so neighbouring pieces stay apart
      Area shape = new Area();
      for (int[] p : area)
        shape.add(new Area(new Rectangle2D.Double((p[1] - minC) * width, (maxR - p[0]) * height, width, height)));
      // The intersection trims only edges lying on the bounding box; edges inside the L's notch
      // are not pulled in.
      Area inner = new Area(new Rectangle2D.Double(inset, inset,
          (maxC - minC + 1) * width - 2 * inset, (maxR - minR + 1) * height - 2 * inset));
      shape.intersect(inner);

      for (int who = 0; who <= maxAgents; who++)
      {
        BufferedImage img = new BufferedImage((maxC - minC + 1) * width, (maxR - minR + 1) * height,
            BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = img.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setPaint(agents[who].pieceColour);
        g2d.fill(shape);
        g2d.setPaint(agents[who].lowlightColour);
        // The outline stroke is a twentieth of the cell width, at least 1 px.
        g2d.setStroke(new BasicStroke(Math.max(1, width / 20)));
        g2d.draw(shape);
        // offset from the corner cell's centre to the image's top left
        imageSets.put(key(who, orient), new ImageSet(-((0 - minC) * width + width / 2),
            -(maxR * height + height / 2), 16, img));
      }
    }
    return width;
  }

  @Override
  public String[] displayKeys(Object state)
  {
    // The orientation suffix picks one of the images stored per orientation in createGraphics.
    return new String[] { super.displayKeys(state)[0] + "@" + ((LPiece) state).orient };
  }

  public static String key(int who, int orient)
  {
    // E.g. owner 2, orientation 3 gives "LPieceSkin#2@3".
    return LPieceSkin.class.getSimpleName() + "#" + who + "@" + orient;
  }
}
