/*
 * Renders a board whose rectangular grid fills the left 60% of the canvas, with a side panel to
 * its right, and builds the matching list of piece positions. prepare derives the cell spacing,
 * grid size and centring offsets into fields that drawGrid and createPositions read, so both call
 * prepare first. createPositions lists grid cells row by row from the bottom, then eight side
 * spots, then rings of 24 down to 1 positions, and callers index positions in that order.
 */
package game.hoembla.iriri;

import aiai.core.graphics.FeltTexture;
import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import world.board.skin.BaseBoardSkin;
import world.board.skin.components.Grids;

public class IririBoard extends BaseBoardSkin
{
  private static final double BOARD_AREA = 0.6;
  
  private int spacing;
  private int sW;
  private int sH;
  private int offsetX;
  private int offsetY;

  public IririBoard()
  {
  }
  
  public void prepare(int width, int height)
  {
    spacing = cellSize(null, width, height);
    sW = spacing*cols;
    sH = spacing*rows;
    offsetX = (int)((width*BOARD_AREA-sW)/2);
    // Vertical centring uses the full height, while offsetX centres only within the 60% board
    // area.
    offsetY = (height-sH)>>1;
  }
  
  @Override
  public int cellSize(Topology doNotUse, int width, int height)
  {
    double margin = 0.99;
    // Truncating, halving, doubling and adding one forces an odd spacing; e.g. width 1000 with 8
    // cols gives 1000*0.99*0.6/8.5 = 69.88, then 69, 34, 68 and finally 69.
    int spacingX = (int)(width*margin*BOARD_AREA/(cols+0.5))/2*2+1;
    int spacingY = (int)(height*margin/(rows+0.5))/2*2+1;
    int size = Math.min(spacingX, spacingY);
    return size;
  }

  @Override
  public void drawBoard(Graphics2D g2dBoard, Topology doNotUse, int width, int height, Color xlo, Color xhi)
  {
    // The three blue dots at the top and three yellow dots at the bottom sit on the first six side
    // positions built in createPositions, each dot with a radius of a tenth of xxl.
    int off = (int)(width*BOARD_AREA);
    int cx = off + (width-off)/2;
    int xxl = (int)(1.5*spacing);
    int rs = xxl/10;
    int ty = xxl + xxl/2;
    int by = height - ty;

    g2dBoard.setColor(Color.BLUE);
    g2dBoard.fillOval(cx-2*xxl-rs, ty-rs, 2*rs, 2*rs);
    g2dBoard.fillOval(cx-xxl-rs, ty-rs, 2*rs, 2*rs);
    g2dBoard.fillOval(cx-rs, ty-rs, 2*rs, 2*rs);

    g2dBoard.setColor(Color.YELLOW);
    g2dBoard.fillOval(cx-2*xxl-rs, by-rs, 2*rs, 2*rs);
    g2dBoard.fillOval(cx-xxl-rs, by-rs, 2*rs, 2*rs);
    g2dBoard.fillOval(cx-rs, by-rs, 2*rs, 2*rs);
  }

  @Override
  public void drawGrid(Graphics2D g2dBoard, Topology doNotUse, int width, int height, Color lo, Color hi)
  {
    prepare(width, height);
    Grids.rectangleGrid(g2dBoard, sW, sH, offsetX, offsetY, cols, rows, spacing, spacing, null, lo, hi, false);
  }

  @Override
  public void drawLabels(Graphics2D g2dBoard, Topology doNotUse, int width, int height, Color lo, Color hi)
  {
  }
  
  @Override
  public List<XYZ> createPositions(Topology doNotUse, int width, int height)
  {
    List<XYZ> positions = new ArrayList<>();
    prepare(width, height);
    
    for (int row = 0; row < rows; row++)
    {
      for (int col = 0; col < cols; col++)
      {
        int x = offsetX+col*spacing+spacing/2;
        // Y is measured up from the bottom edge, so row 0 is the lowest row on screen.
        int y = height-offsetY-row*spacing-spacing/2;
        positions.add(new XYZ(x, y));
      }
    }
    
    int xxl = (int)(1.5*spacing);
    int off = (int)(width*BOARD_AREA);
    int cx = off + (width-off)/2;
    int cy = height/2;
    int ty = xxl + xxl/2;
    int by = height - ty;
    positions.add(new XYZ(cx-2*xxl, ty));
    positions.add(new XYZ(cx-xxl, ty));
    positions.add(new XYZ(cx, ty));

    positions.add(new XYZ(cx-2*xxl, by));
    positions.add(new XYZ(cx-xxl, by));
    positions.add(new XYZ(cx, by));

    // These two spots at cx+2*xxl get no dot in drawBoard.
    positions.add(new XYZ(cx+2*xxl, ty));
    positions.add(new XYZ(cx+2*xxl, by));

    // The ring radius is capped so rings stay within half the panel width and clear of the dot
    // rows above and below.
    int rl = Math.min((width-off)/2 - xxl/2, height/2-2*xxl);

    // Concentric rings holding n positions each, from 24 down to 1, radius capped at rl
    for (int n = 24; n > 0; n--)
    {
      // The radius gives each position about 1.1*xxl of circumference; e.g. n=24 and xxl=30 give
      // 33*24/6.283 = 126.
      int rs = (int)(1.1*xxl*n/(2*Math.PI));
      int r = Math.min(rs, rl);
      
      for (int pos = 0; pos < n; pos++)
      {
        double angle = 2*Math.PI*pos/n;
        int dx = (int)(r*Math.cos(angle));
        int dy = (int)(r*Math.sin(angle));
        XYZ pt = new XYZ(cx+dx, cy+dy);
        positions.add(pt);
      }
    }
    
    return positions;
  }

  @Override
  public BufferedImage drawTable(Topology doNotUse, int width, int height, Color lo, Color hi)
  {
    return FeltTexture.createArbitraryBackground(Color.BLACK, Color.DARK_GRAY, width, height);
  }
}
