/*
 * Draws the board from a background image named in the skin settings and places each cell by
 * scaling its grid coordinates, read as pixels in that image. init loads the image and finds the
 * shortest neighbour distance. prepare fits the image to the given size, setting scale, margins
 * and token cell size. drawBoard and createPositions both call prepare first, so board and
 * positions share one scale.
 */
package game.edwards_drew.moon_squad;

import aiai.core.domain.game.Game;
import aiai.core.graphics.FileImage;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.XYZ;
import aiai.core.utility.ResourceUtilities;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import world.board.skin.BaseBoardSkin;

public class MoonSquadBoard extends BaseBoardSkin {
  private BufferedImage zimgBitmap = null;
  private double scaleFactor;
  private double scaleX;
  private double scaleY;
  private double marginX;
  private double marginY;

  /**
   * Shortest distance in image pixels between any two neighbouring live cells, truncated to an
   * int. It stays Integer.MAX_VALUE if no live cell has a neighbour.
   */
  private int minDist;

  @Override
  public void init(final Object domain,
                   final Object skinSettings) {
    super.init(domain, skinSettings);
    String boardLocation = JSONUtilities.findString(skinSettings, "boardImage", "");
    // An empty or absent boardImage setting stops init here, before any loading.
    if (boardLocation.isEmpty())
      throw new IllegalArgumentException("Expected board file boardImage to be defined in the mgl file");

    if (zimgBitmap == null) {
      try {
        URL url = ResourceUtilities.locateResource(getClass(), boardLocation);
        if (url != null)
          zimgBitmap = ImageProcessing.awaitLoad(ImageIO.read(url));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (zimgBitmap == null) {
      // Maybe the boardLocation is an absolute path?
      zimgBitmap = FileImage.loadRawImage(boardLocation);
    }

    Topology t;
    // The domain may be a whole Game or a bare Topology; anything else fails the cast.
    if (domain instanceof Game dom)
      t = dom.topology();
    else
      t = (Topology) domain;

    // Find the minimum distance between adjacent cells, to use as the basis for drawing token sizes.
    minDist = Integer.MAX_VALUE;
    for (int cell : t.liveCells()) {
      int[] grid = t.getCell(cell).gridPos;
      for (int ncell : t.neighbours()[cell]) {
        int[] ngrid = t.getCell(ncell).gridPos;
        int dx = grid[0] - ngrid[0];
        int dy = grid[1] - ngrid[1];
        // Neighbours at (0,0) and (3,4) give 5. The cast truncates, so (1,1) gives 1 rather than
        // 1.41.
        int dist = (int) Math.sqrt(dx * dx + dy * dy);
        minDist = Math.min(dist, minDist);
      }
    }
  }

  /**
   * Find the scaling factor to fit the size of the board image into the available pixels.
   * This sets `scaleFactor`, `scaleX`, `scaleY`, `cellSize`, `marginX` and `marginY`.
   */
  private final void prepare(final int w,
                             final int h)
  {
    // Find the size scale factors to fit the game board into the space available
    scaleX = (double) w / zimgBitmap.getWidth(null);
    scaleY = (double) h / zimgBitmap.getHeight(null);
    // The smaller factor keeps the whole image inside the area. For an 800 by 600 area and a 1000
    // by 500 image, scaleX is 0.8, scaleY is 1.2 and scaleFactor is 0.8.
    scaleFactor = (double) Math.min(scaleX, scaleY);
    // Find the margins
    marginX = (w - scaleFactor * zimgBitmap.getWidth(null)) / 2;
    // With the same numbers, marginX is (800 - 800) / 2 = 0 and marginY is (600 - 400) / 2 = 100,
    // which centres the image.
    marginY = (h - scaleFactor * zimgBitmap.getHeight(null)) / 2;
    // And the visual size for setting the token size.
    cellSize = (int) (scaleFactor * minDist);
  }

  @Override
  public void drawBoard(final Graphics2D g2dBoard,
                        final Topology t,
                        final int w,
                        final int h,
                        final Color colorDk,
                        final Color colorLt) {
    prepare(w, h);

    // Prepare the colours
    Color wallColour = new Color(13, 50, 79);

    g2dBoard.setColor(wallColour);
    // The wall colour fills the whole area first, so any part the scaled image leaves uncovered
    // shows this colour.
    g2dBoard.fillRect(0, 0, w, h);

    ImageProcessing.scaledImage(g2dBoard, zimgBitmap, w, h, ImageProcessing.Fit.TRANSPARENT_PAD);
  }

  @Override
  public void drawGrid(final Graphics2D g2dBoard,
                       final Topology t,
                       final int w,
                       final int h,
                       final Color colorDk,
                       final Color colorLt) {
  }

  @Override
  protected List<XYZ> createPositions(final Topology topo, int w, int h) {
    // Each cell's position is at the list index equal to its cell number. The twelve corner
    // positions follow from index cellCount onward.
    List<XYZ> positions = new ArrayList<>();
    prepare(w, h);

    // Position all the cells specifically defined in the data.
    System.out.println("Scale: " + scaleFactor + ": " + scaleX + ", " + scaleY);
    for (int cell = 0; cell < topo.cellCount(); cell++) {
      int[] grid = topo.getCell(cell).gridPos;
      // Adding 0.5 before the cast rounds to the nearest pixel. Grid (100, 50) with scaleFactor
      // 0.8 and margins 0 and 100 lands at (80, 140).
      XYZ pos = new XYZ((int)(marginX + grid[0] * scaleFactor + 0.5), (int)(marginY + grid[1] * scaleFactor + 0.5));
      positions.add(pos);
    }
    // Now create the pseudo cells for the corner start positions

    positions.add(new XYZ((int) (marginX + 0 * cellSize + cellSize/2), (int) (marginY + cellSize/2)));
    // Together with the line above, six centres form a triangle of cellSize squares from the
    // image's top-left corner: three, then two, then one per row. With cellSize 40 and margins 0
    // and 100, the first row is (20,120), (60,120), (100,120).
    positions.add(new XYZ((int) (marginX + 1 * cellSize + cellSize/2), (int) (marginY + cellSize/2)));
    positions.add(new XYZ((int) (marginX + 2 * cellSize + cellSize/2), (int) (marginY + cellSize/2)));
    positions.add(new XYZ((int) (marginX + 0 * cellSize + cellSize/2), (int) (marginY + 1 * cellSize + cellSize/2)));
    positions.add(new XYZ((int) (marginX + 1 * cellSize + cellSize/2), (int) (marginY + 1 * cellSize + cellSize/2)));
    positions.add(new XYZ((int) (marginX + 0 * cellSize + cellSize/2), (int) (marginY + 2 * cellSize + cellSize/2)));

    // These six mirror the first six by subtracting from w and h, so with w 800 and h 600 the
    // point (20, 120) becomes (780, 480).
    positions.add(new XYZ(w - (int) (marginX + 0 * cellSize + cellSize/2), h - (int) (marginY + cellSize/2)));
    positions.add(new XYZ(w - (int) (marginX + 1 * cellSize + cellSize/2), h - (int) (marginY + cellSize/2)));
    positions.add(new XYZ(w - (int) (marginX + 2 * cellSize + cellSize/2), h - (int) (marginY + cellSize/2)));
    positions.add(new XYZ(w - (int) (marginX + 0 * cellSize + cellSize/2), h - (int) (marginY + 1 * cellSize + cellSize/2)));
    positions.add(new XYZ(w - (int) (marginX + 1 * cellSize + cellSize/2), h - (int) (marginY + 1 * cellSize + cellSize/2)));
    positions.add(new XYZ(w - (int) (marginX + 0 * cellSize + cellSize/2), h - (int) (marginY + 2 * cellSize + cellSize/2)));
    return positions;
  }

  @Override
  protected void drawInnerLabels(final Graphics2D g2dBoard,
                                 final Topology topo,
                                 final int w,
                                 final int h,
                                 final Color colorDk,
                                 final Color colorLt) {
    g2dBoard.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    g2dBoard.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    Font font = FontUtilities.bestFontForLinearText("WW99", cellSize, cellSize);

    for (int cell : topo.liveCells()) {
      final XYZ posn = posns.get(cell);
      // Cells with no stored position are skipped, and each label is centred by subtracting half
      // its image size.
      if (null != posn) {
        String label = topo.cellToDescription(cell);
        BufferedImage front = FontUtilities.createTextImage(label, font, colorLt);
        g2dBoard.drawImage(front, posn.x - front.getWidth()/2, posn.y - front.getHeight()/2, null);
      }
    }
  }

  @Override
  protected void drawAdjacencies(final Graphics2D g2dBoard,
                                 final Topology topo,
                                 final int w,
                                 final int h,
                                 final Color colorDk,
                                 final Color colorLt)
  {
    // Draw a short line segment around the midpoint between each pair of neighbouring cells
    for (int cell : topo.liveCells()) {
      XYZ cellPos = posns.get(cell);
      for (int ncell : topo.neighbours()[cell]) {
        XYZ nPos = posns.get(ncell);
        if (null != nPos) {
          final int midX = (cellPos.x + nPos.x) >> 1;
          final int midY = (cellPos.y + nPos.y) >> 1;
          final int sX = (cellPos.x + midX) >> 1;
          final int sY = (cellPos.y + midY) >> 1;
          final int eX = (midX + nPos.x) >> 1;
          // The segment runs from a quarter to three quarters of the way between the cells. For
          // cells at (0,0) and (100,0) the midpoint is 50 and the ends are 25 and 75. A pair
          // listed from both sides is drawn twice on the same span.
          final int eY = (midY + nPos.y) >> 1;

          ImageProcessing.drawWithGlowingOutline(g2dBoard, Color.WHITE, new Line2D.Float(sX, sY, eX, eY), cellSize / 20, cellSize / 10, 2);
          g2dBoard.setColor(Color.WHITE);
          // White one pixel up-left, black one pixel down-right, then grey on the line itself give
          // the segment a bevelled look.
          g2dBoard.drawLine(sX - 1, sY - 1, eX - 1, eY - 1);
          g2dBoard.setColor(Color.BLACK);
          g2dBoard.drawLine(sX + 1, sY + 1, eX + 1, eY + 1);
          g2dBoard.setColor(Color.GRAY);
          g2dBoard.drawLine(sX, sY, eX, eY);
        }
      }
    }
  }

  @Override
  protected void drawLabels(final Graphics2D g2d,
                            final Topology t,
                            final int w,
                            final int h,
                            final Color colorDk,
                            final Color colorLt) {
    // Disabled
  }

}
