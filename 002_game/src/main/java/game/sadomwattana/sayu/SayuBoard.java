/*
 * Draws the board background. A light grey fill comes first. Over it goes a wood-textured square
 * eight spacings wide with its lower-left corner at the drawn position of cell (2, 2), outlined in
 * black. The grid is then drawn inset three spacings from each side and covers cols - 6 by rows -
 * 6 cells, which leaves the outer rings outside it. Both methods call prepare first so that
 * positions and spacing match the requested size.
 */
package game.sadomwattana.sayu;

import aiai.core.graphics.Colours;
import aiai.core.graphics.WoodTexture;
import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import world.board.skin.RectangleBoard;
import world.board.skin.components.Grids;

public class SayuBoard extends RectangleBoard
{

  @Override
  protected void drawBoard(final Graphics2D g2d, final Topology t, final int width,
      final int height, final Color lo, final Color hi)
  {
    prepare(t, width, height);
    g2d.setColor(Colours.GAINSBORO.getColour());
    g2d.fillRect(0, 0, width, height);

    final XYZ bl = (XYZ) getPositions().get(t.calcCellId(2, 2));

    final BufferedImage imgWood =
        new WoodTexture(spacing * 8, spacing * 8, new Color(100, 80, 0), new Color(50, 40, 0));

    g2d.drawImage(imgWood, bl.x, bl.y - spacing * 8, null);
    g2d.setColor(Color.BLACK);
    g2d.drawRect(bl.x, bl.y - spacing * 8, spacing * 8, spacing * 8);
  }

  @Override
  protected void drawGrid(final Graphics2D g2d, final Topology t, final int width,
      final int height, final Color lo, final Color hi)
  {
    prepare(t, width, height);
    Grids.rectangleGrid(g2d, width, height, offsetX + marginX + 3 * spacing, offsetY + marginY + 3
        * spacing, cols - 6, rows - 6, spacing, spacing, null, lo, hi, false);
  }
}
