/*
 * Lays out a rectangular board skin with extra off-board rows and columns. prepare derives the
 * spacing and centring offsets, which drawBoard uses for the wood background and createPositions
 * uses for each slot's screen position.
 */
package game.teubner.laniakea;

import aiai.core.graphics.WoodTexture;
import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import world.board.skin.RectangleBoard;

public class LaniakeaBoard extends RectangleBoard
{

  @Override
  public int cellSize(Topology topology, int width, int height)
  {
    // The +2 rows and +4 columns leave room for the off-board slots from createPositions: one row
    // above, one below, one column left and three right.
    int rs = topology.dimensions()[1] + 2;
    int cs = topology.dimensions()[0] + 4;
    int mx = marginX(topology, width, height);
    int my = marginY(topology, width, height);
    // Halving, doubling and adding 1 forces an odd spacing, so 880 / 9.5 = 92.6 truncates to 92
    // and becomes 93.
    int spacingX = ((int)((width - mx)/(cs + 0.5))/2)*2 + 1;
    int spacingY = ((int)((height - my )/(rs + 0.5))/2)*2 + 1;
    return Math.min(spacingX, spacingY);
  }

  @Override
  protected void prepare(Topology t, int width, int height)
  {
    spacing = cellSize(t, width, height);
    sW = spacing * cols + spacing / 2;
    sH = spacing * rows + spacing / 2;
    // Shift binds looser than minus, so this halves width - sW and then moves one spacing left.
    offsetX = -spacing + (width - sW >> 1);
    offsetY = height - sH >> 1;
    marginX = spacing / 4;
    marginY = spacing / 4;

  }

  @Override
  protected void drawBoard(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi)
  {
    prepare(t, width, height);

    // create wood template
    BufferedImage imgWood = new WoodTexture(sW, sH + 2*spacing, lo, hi);
    // The texture is two spacings taller than sH and is drawn one spacing higher, covering a strip
    // above and below the grid.
    g2d.drawImage(imgWood, offsetX, offsetY - spacing, null);

  }
  //---------------------------------------------------------------------------------------------|


  @Override
  protected List<XYZ> createPositions(Topology t, int width, int height)
  {
    List<XYZ> positions = new ArrayList<>();
    prepare(t, width, height);
    // board positions
    for (int cell = 0; cell < t.cellCount(); cell++) {
      int[] coords = t.getCell(cell).gridPos;
      positions.add(calcPos(width, height, coords[0], coords[1]));
    }

    // off board positions
    for (int row = 0; row < rows; row++)
      positions.add(calcPos(width, height, -1, row));
    for (int col = 0; col < 3; col++) {
      for (int row = 0; row < rows; row++)
        positions.add(calcPos(width, height, cols + col, row));
    }
    for (int col = 0; col < cols; col++)
      positions.add(calcPos(width, height, col, -1));
    for (int col = 0; col < cols; col++)
      positions.add(calcPos(width, height, col, rows));

    return positions;
  }


}
