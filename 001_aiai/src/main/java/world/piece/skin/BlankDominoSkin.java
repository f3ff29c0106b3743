/*
 * Draws two black domino rectangles, a horizontal one two cells wide and a vertical one two cells
 * tall, and stores them under key(HORIZONTAL) and key(VERTICAL). The static helper can draw other
 * sizes into any image map.
 */
package world.piece.skin;

import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

/** Black domino pieces, one horizontal and one vertical */
public class BlankDominoSkin extends BasePieceSkin
{

  /**
   * These orientation codes are used only as the suffix of the image keys.
   */
  private static final int HORIZONTAL = 1;
  private static final int VERTICAL = 2;


  public BlankDominoSkin()
  {
  }



  // /////////////////////
  // create graphics
  // /////////////////////
  @Override
  public int createGraphics(
    Topology t,
    int width, int height,
    Map<String, ImageSet> imageSets,
    int np,
    EnumSet<DisplayFlag> flags
  )
  {
    // Draw the domino pieces
    drawOnePiece(-width, -height, -width / 2, -2 - height / 2, width * 2, height, imageSets, key(HORIZONTAL) );
    // For width 40 and height 20 the horizontal image is 80 by 20 at offset (-20, -12), and the
    // vertical one 40 by 40 at (-20, -32).
    drawOnePiece(-width, -height, -width / 2, -2 - (3 * height) / 2, width, height * 2, imageSets, key(VERTICAL) );

    return width;
  }


  /**
   * Creates a transparent ARGB image of the given size, fills it black and stores it with the
   * given draw offset under key, replacing any earlier entry.
   */
  public static void drawOnePiece(
    int shadX, int shadY,
    int offX, int offY, int width, int height,
    Map<String, ImageSet> imageSets,
    String key 
  )
  {
    BufferedImage img_master = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
    Graphics2D g2d_master = (Graphics2D) img_master.getGraphics();
    g2d_master.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
    g2d_master.setRenderingHint( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY );


    // Draw the rectangle for the domino
    g2d_master.setPaint(Color.BLACK);
    // The fill starts at (1, 1), so the top row and left column stay transparent and the fill's
    // last row and column fall outside the image.
    g2d_master.fillRect( 1, 1, width, height );

    
    ImageSet imgSetA = new ImageSet(offX, offY, 16, img_master);
    imageSets.put(key, imgSetA);
  }

  /**
   * key(VERTICAL) gives "BlankDominoSkin#2".
   */
  public static final String key( int orientation )
  {
      return BlankDominoSkin.class.getSimpleName()
              +  "#" + orientation;
  }
}
