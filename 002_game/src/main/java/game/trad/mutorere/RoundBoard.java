/*
 * Draws the round board. createPositions places cells 0 to 7 evenly on a circle and cell 8 at the
 * middle, and drawBoard reads those stored positions back to draw the ring, a spoke from each
 * outer cell to the centre, and a filled disc on every cell. Grid lines and labels are drawn as
 * nothing.
 */
package game.trad.mutorere;

import aiai.core.graphics.Colours;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

import world.board.skin.BaseBoardSkin;

/**
 * Nice rendering of the radial board
 */
public class RoundBoard extends BaseBoardSkin {
  /**
   * Ring radius as a share of half the shorter side, used by both createPositions and drawBoard so
   * the drawn circle passes through the cell positions.
   */
  private static final double SCALE_FACTOR = 0.8;

  @Override
  protected List<XYZ> createPositions(Topology t, int width, int height) {
    List<XYZ> positions = new ArrayList<>();

    double cx = width / 2.0;
    double cy = height / 2.0;
    double r = Math.min(cx, cy) * SCALE_FACTOR;
    // Angles step by 45 degrees from straight up. y is subtracted because screen y grows
    // downwards, so cell 0 sits at the top and cell 1 up and to the left; e.g. on a 400 by 400
    // image with r 160, cell 1 at 135 degrees lands near (87, 87).
    double start = Math.PI / 2.0;
    double da = Math.PI / 4.0;

    for (int i = 0; i < 8; ++i) {
      double x = cx + r * Math.cos(start + da * i);
      double y = cy - r * Math.sin(start + da * i);
      positions.add(new XYZ((int) x, (int) y));
    }

    // Added last so that its index, 8, matches the centre cell in the topology.
    positions.add(new XYZ((int) cx, (int) cy));

    return positions;
  }

  @Override
  public int cellSize(Topology topology, int width, int height) {
    int rs = topology.dimensions()[1];
    int cs = topology.dimensions()[0];
    int marginX = marginX(topology, width, height);
    int marginY = marginY(topology, width, height);

    // Each spacing is rounded down to an even number and then made odd; e.g. 360 pixels over 3.5
    // columns gives 102, then 103, and the smaller spacing halved gives the size, here 51.
    int spacingX = ((int) ((width - marginX) / (cs + 0.5))) / 2 * 2 + 1;
    int spacingY = ((int) ((height - marginY) / (rs + 0.5))) / 2 * 2 + 1;
    return Math.min(spacingX, spacingY) / 2;
  }

  @Override
  protected void drawGrid(Graphics2D g2d, Topology t, int width, int height,
      Color lo, Color hi) {}

  @Override
  protected void drawLabels(Graphics2D g2d, Topology t, int width, int height,
      Color colorDk, Color colorLt) {}


  @Override
  protected void drawBoard(Graphics2D g2d, Topology t, int width, int height, Color lo,
      Color hi) {
    g2d.setColor(Colours.BLACK_BROWN.getColour());
    g2d.fillRect(0, 0, width, height);

    double cx = width / 2.0;
    double cy = height / 2.0;
    double r = Math.min(cx, cy) * SCALE_FACTOR;

    g2d.setColor(Colours.SILVER.getColour());

    ImageProcessing.drawWithGlowingOutline(g2d, Colours.SILVER.getColour(),
        new Ellipse2D.Double(cx - r, cy - r, 2 * r, 2 * r), 1, 7, 2);

    // Draw the spokes and centre spaces after
    double startR = Math.min(width, height) / 20.0;
    double midR = startR * 0.35;

    List<XYZ> positions = getPositions();
    // Index 8 is the centre, so this relies on createPositions having run and added it last.
    XYZ centre = positions.get(8);
    for (int i = 0; i < positions.size(); ++i) {
      XYZ pos = positions.get(i);
      if (i < 8) {
        ImageProcessing.drawWithGlowingOutline(g2d, Colours.SILVER.getColour(),
            new Line2D.Double(pos.x, pos.y, centre.x, centre.y), 1, 7, 2);
      }
      double radius = midR;
      Color colour = Colours.GRAPHITE.getColour();
      g2d.setStroke(new BasicStroke(1f));
      g2d.setStroke(new BasicStroke(4f));
      radius = startR;
      g2d.setColor(Colours.GRAPHITE.getColour());
      g2d.fillOval((int) (pos.x - radius), (int) (pos.y - radius), (int) (2 * radius),
          (int) (2 * radius));
      g2d.setColor(colour);
      g2d.drawOval((int) (pos.x - radius), (int) (pos.y - radius), (int) (2 * radius),
          (int) (2 * radius));
    }
  }

  // Are these visually distinct on the board?
  public static boolean isEndSpace(int cell) {
    // True only for cell ids 20 to 24.
    if (cell >= 20 && cell < 25) {
      return true;
    }
    return false;
  }

  // Are these visually distinct on the board
  public static boolean isStartSpace(int cell) {
    if (cell < 20 && (cell & 3) == 0) {
      return true;
    }
    return false;
  }


}
