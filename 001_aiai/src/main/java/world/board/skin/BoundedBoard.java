/*
 * Draws a dotted board over an edge-based topology whose dimensions hold 2n+1 cells for n rows or
 * columns. init halves the dimensions into rows and cols. prepareGrid lays out all 2n+1 points per
 * axis on one odd pitch, centred in the image. createPositions, drawBoard and drawLabels each call
 * prepareGrid first, so they share the same offsets and spacing. Dots mark points whose column and
 * row indices are both even, on a white table.
 */
package world.board.skin;

import aiai.core.domain.game.Game;
import aiai.core.graphics.FeltTexture;
import aiai.core.graphics.XYZ;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import world.board.skin.components.Labels;

/**
 * Skin for 'Go-'style boards: a white table with dots marking the even grid points.
 */
public class BoundedBoard extends BaseBoardSkin
{
  /*
    Topology is 'edge-based': each dimension holds 2*n+1 cells for n board rows/columns
   */

  protected int                 spacing;
  /**
   * Geometry shared by the draw steps; prepare and prepareGrid overwrite all of these, so the
   * fields hold whichever ran last.
   */
  protected int                 sW;
  protected int                 sH;
  protected int                 offsetX;
  protected int                 offsetY;
  protected int                 marginX;
  protected int                 marginY;

  
  @Override
  public void init(Object resolver, Object json) {
    Map<String,Object> defaults = mglDefaults();

    Topology topology;
    if ( resolver instanceof Game) {
      Game dom = (Game) resolver;
      topology = dom.topology();
    } else {
      topology = (Topology) resolver;
    }

    // A dimension of 19 gives 9. Board colours and cellsPerSide are not set here; drawBoard uses a
    // fixed grey instead.
    this.rows = (topology.dimensions()[1] - 1) / 2;
    this.cols = (topology.dimensions()[0] - 1) / 2;

    Object o = JSONUtilities.searchValueForKey(json, "skinMargin");
    if ( o instanceof Integer )
      this.marginPx = ((Integer)o).intValue();
    else if ( o instanceof Double )
      this.marginPct = ((Double)o).doubleValue();
    else
      this.marginPct = 0.12;

    int temp = JSONUtilities.findInt(json, "skinBackgroundHi", defaults);
    this.bgHi = new Color(temp);
    temp = JSONUtilities.findInt(json, "skinBackgroundLo", defaults);
    this.bgLo = new Color(temp);
  }


  /**
   * Sizes the grid from cellSize: the span covers cols squares plus half a pitch, and it is
   * centred by halving the leftover width and height.
   */
  protected void prepare(Topology t, int width, int height)
  {
    spacing = cellSize(t, width, height);
    sW = spacing * cols + spacing/2;
    sH = spacing * rows + spacing/2;
    offsetX = (width - sW) >> 1;
    offsetY = (height - sH) >> 1;
    marginX = spacing/4;
    marginY = spacing/4;
  }


  /**
   * Example: at 800x800 with a 19x19 topology and marginPct 0.12, marX is 48 and the pitch is
   * 752/19.5, which gives 39. Then sW is 741, offsetX is 29 and marginX is 19, so column 0 sits at
   * x = 48 and column 18 at x = 750.
   */
  protected void prepareGrid(Topology t, int width, int height)
  {
    int rs = t.dimensions()[1];
    int cs = t.dimensions()[0];
    // need to turn these into cell sizes
    int marX = marginX(t, width, height);
    int marY = marginY(t, width, height);
    // odd sized cells simplifies the drawing
    int spacingX = (int) ((double) (width-marX) / (cs + 0.5) / 2) * 2 + 1;
    int spacingY = (int) ((double) (height-marY) / (rs + 0.5) / 2) * 2 + 1;

    spacing = Math.min(spacingX, spacingY);
    sW = spacing * cs;
    sH = spacing * rs;
    offsetX = (width - sW) >> 1;
    offsetY = (height - sH) >> 1;
    marginX = spacing/2;
    marginY = spacing/2;
  }


  @Override
  public int cellSize(Topology topology, int width, int height)
  {
    // Uses the same formula as the base class but over n rather than 2n+1. In the example above,
    // 752/9.5 = 79.16 gives 79, about twice the 39 grid pitch, and createGraphics returns this
    // value.
    int rs = (topology.dimensions()[1] - 1) / 2;
    int cs = (topology.dimensions()[0] - 1) / 2;
    int marX = marginX(topology, width, height);
    int marY = marginY(topology, width, height);
    // odd sized cells simplifies the drawing
    int spacingX = (int) ((double) (width-marX) / (cs + 0.5) / 2) * 2 + 1;
    int spacingY = (int) ((double) (height-marY) / (rs + 0.5) / 2) * 2 + 1;
    return Math.min(spacingX, spacingY);
  }

//---------------------------------------------------
// PER SKIN METHODS BELOW

  @Override
  protected void drawGrid(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi)
  {
    // no grid lines on this board
  }


  @Override
  protected void drawLabels(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi) {
    prepareGrid(t, width, height);
    // Geometry is recomputed first so the labels use the same pitch and offsets as the positions.
    // The counts passed are the full 2*cols+1 by 2*rows+1 points.
    Labels.labelSquareGrid(g2d, spacing, spacing, cols*2+1, rows*2+1, 240, offsetX+marginX-spacing/2, offsetY+marginY-spacing/2, offsetX+marginX+(cols*2+1)*spacing-spacing/2, height-offsetY-marginY+spacing-5);
  }


  @Override
  protected void drawHandicaps(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi) {
    // not needed
  }


  /** Some displays have specific bits (e.g. for Onyx, which player is on which side of the board) */
  @Override
  protected void drawSides(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi)
  {
    // Nothing to draw by default
  }


  @Override
  protected List<XYZ> createPositions(Topology t, int width, int height)
  {
    List<XYZ> positions = new ArrayList<>();
    prepareGrid(t, width, height);

    for(int c=0;c<t.cellCount();c++) {
      // Cells are numbered row by row. With cols 9 each row has 19 cells, so cell 20 is i = 1, j =
      // 1. y is measured back from height, which places row 0 at the bottom.
      int i = c % (2*cols+1);
      int j = c / (2*cols+1);
      int x = offsetX+marginX+i*spacing;
      int y = height-(offsetY+marginY+j*spacing+1);
      positions.add(new XYZ(x, y));
    }

    return positions;
  }


  @Override
  protected void drawBoard(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
  {
    prepareGrid(t, width, height);

    g2dBoard.setColor(new Color(69,67,67));
    // The dot is 60% of the pitch; a pitch of 39 gives 23 px.
    int dotSize = (int)(spacing*0.6);

    for(int c=0;c<t.cellCount();c++) {
      int i = c % (2*cols+1);
      int j = c / (2*cols+1);
      int x = offsetX+marginX+i*spacing;
      int y = height-(offsetY+marginY+j*spacing+1);
      // Only points with both indices even get a dot, which is 10 per dotted row when cols is 9.
      if ( (i&1)==0 && (j&1)==0 )
        g2dBoard.fillOval(x-dotSize/2,y-dotSize/2,dotSize,dotSize);
    }

  }


  /** A table that covers whole display */
  @Override
  protected BufferedImage drawTable(Topology t, int width, int height, Color lo, Color hi) {
    // lo and hi are ignored, so the background colours read in init do not affect this table.
    return FeltTexture.createWhiteBackground(width, height);
  }

}
