/*
 * Draws one hexagonal tile, warm grey with a silver edge, and stores it in the shared image map
 * under key(), with negative offsets that centre it on the cell.
 */
package game.cf.chinatangle;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * The {@link Skin} for small hexagonal tiles.
 */
public class TileSkin extends BasePieceSkin
  {

  @Override
  public int createGraphics(final Topology t, final int cellWidth, final int cellHeight,
                            final Map<String, ImageSet> imageSets, final int numPlayers,
                            final EnumSet<DisplayFlag> flags)
    {
    // The tile is a fifth larger than the cell, so a 50 by 50 cell gives a 60 by 60 image.
    final int width = cellWidth * 6 / 5;
    final int height = cellHeight * 6 / 5;
    final int cw = width / 2;
    final int ch = height / 2;
    // This is half the width of a regular hexagon whose vertex-to-vertex height is height: for
    // height 60 it is 60*1.732/4 = 25.98, truncated to 25.
    final int dw = (int) (height * Math.sqrt(3.0) / 4.0);
    // Vertices run clockwise on screen from the upper left, with points at the top centre and
    // bottom centre.
    final int[][] points =
      {
        { cw - dw, height / 4 },
        { cw, 0 },
        { cw + dw, height / 4 },
        { cw + dw, 3 * height / 4 },
        { cw, height },
        { cw - dw, 3 * height / 4 } };
    final BufferedImage imgMaster = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    final Graphics2D g2d = imgMaster.createGraphics();

    final GeneralPath path = new GeneralPath();
    path.moveTo(points[0][0], points[0][1]);
    for (int i = 1; i < points.length; ++i)
      {
      path.lineTo(points[i][0], points[i][1]);
      }
    path.closePath();
    g2d.setColor(Colours.WARM_GREY.getColour());
    g2d.fill(path);
    g2d.setColor(Colours.SILVER.getColour());
    g2d.draw(path);

    // The extra -1 lifts the tile one pixel above the centred position.
    final ImageSet imgSet = new ImageSet(-cw, -ch - 1, 16, imgMaster);
    imageSets.put(key(), imgSet);
    return -1;
    }

  /**
   * @return The {@link Skin} key.
   */
  public static String key()
    {
    return TileSkin.class.getSimpleName();
    }
  }
