/*
 * Builds a single background image for a board. createGraphics sizes cells, asks the subclass for
 * each cell's pixel position, and paints a table. It then layers board, grid, adjacencies, outer
 * labels, inner labels, handicaps and sides in that fixed order according to the display flags,
 * and stores the result under the key "background". init must run first, because it reads the
 * topology dimensions and the margin and colour settings that cellSize and the draw steps depend
 * on. Subclasses supply createPositions, drawBoard, drawGrid and drawLabels and may override any
 * other step.
 */
package world.board.skin;

import aiai.core.domain.game.Game;
import aiai.core.graphics.FeltTexture;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.XYZ;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.board.BoardSkin;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base board skin: draws the background image from a number of separate steps (table, board, grid,
 * adjacencies, labels, handicaps, sides), each selected by a display flag.
 * The utility methods, all of which can be overridden, each perform a distinct short operation so that they can be
 * composed and mixed and matched by subclasses.
 */
public abstract class BaseBoardSkin implements BoardSkin
{
  /**
   * marginPct is used whenever it is above zero; marginPx applies only otherwise (see marginX and
   * marginY).
   */
  protected   double                marginPct     = 0.0;
  protected   int                   marginPx      = 0;

  protected   Color                 bgHi    = null;
  protected   Color                 bgLo    = null;
  protected   Color                 woodHi  = null;
  protected   Color                 woodLo  = null;

  /**
   * init fills rows from topology dimension [1] and cols from dimension [0]; subclasses may derive
   * them differently.
   */
  protected   int                   rows;
  protected   int                   cols;
  protected   int                   cellsPerSide;

  /**
   * cellSize and posns are set at the start of each createGraphics call and read by the draw steps
   * and the getters. posns is indexed by cell number.
   */
  protected   int                   cellSize;
  protected   List<XYZ>             posns;


  @Override
  public int createGraphics(Topology t, int width, int height, Map<String,ImageSet> imageSets, int numPlayers, EnumSet<DisplayFlag> flags)
  {
    // Positions must exist before any draw step, because drawInnerLabels and drawAdjacencies look
    // up each cell's centre in posns.
    cellSize = cellSize(t, width, height);
    posns = createPositions(t, width, height);

    long ms = System.currentTimeMillis();

    // drawTable creates the image, and every later step paints onto the same Graphics2D, so each
    // layer covers the ones before it.
    BufferedImage image = drawTable(t, width, height, bgLo, bgHi);
    Graphics2D g2d = image.createGraphics();

    if ( flags.contains(DisplayFlag.BOARD) )
    {	ms = System.currentTimeMillis();
    drawBoard(g2d, t, width, height, woodLo, woodHi);
    }
    if ( flags.contains(DisplayFlag.GRID) )
    {	ms = System.currentTimeMillis();
    drawGrid(g2d, t, width, height, new Color(25,10,0), new Color(255,250,125));
    }
    if ( flags.contains(DisplayFlag.ADJACENCIES) )
    {	ms = System.currentTimeMillis();
    drawAdjacencies(g2d, t, width, height, new Color(25,10,0), new Color(255,250,125));
    }
    if ( flags.contains(DisplayFlag.OUTER_LABELS) )
    {	ms = System.currentTimeMillis();
    drawLabels(g2d, t, width, height, new Color(20,0,0), new Color(250,245,100));
    }
    if ( flags.contains(DisplayFlag.INNER_LABELS) )
    {	ms = System.currentTimeMillis();
    drawInnerLabels(g2d, t, width, height, new Color(20,0,0), new Color(250,245,100));
    }
    if ( flags.contains(DisplayFlag.HANDICAPS) )
    {	ms = System.currentTimeMillis();
    drawHandicaps(g2d, t, width, height, new Color(25,10,0), new Color(255,250,125));
    }
    if ( flags.contains(DisplayFlag.SIDES) )
    {	ms = System.currentTimeMillis();
    drawSides(g2d, t, width, height, null, null);
    }
    // A single image with index 0 is stored, matching the one key returned by displayKeys.
    imageSets.put("background", new ImageSet(0, image));
    return cellSize;
  }

  protected abstract List<XYZ> createPositions(Topology t, int width, int height);


  @Override
  public  String[]        displayKeys(Object state) {
    return new String[]{"background"};
  }


  @Override
  public void init(Object resolver, Object json)
  {
    Map<String,Object> defaults = mglDefaults();

    Topology topology;
    // resolver is either a Game, from which the topology is taken, or the Topology itself; any
    // other type throws ClassCastException.
    if ( resolver instanceof Game) {
      Game dom = (Game) resolver;
      topology = dom.topology();
    } else {
      topology = (Topology) resolver;
    }

    this.rows = topology.dimensions()[1];
    this.cols = topology.dimensions()[0];
    this.cellsPerSide = ((Number)topology.parameters().get("size")).intValue();

    // allows defaults to be overriden:
    Object o = JSONUtilities.searchValueForKey(json, "skinMargin");
    // An Integer skinMargin is a pixel margin and a Double is a fraction of width or height.
    // Anything else, including a missing key, falls back to 0.12; the skinMargin entry in
    // mglDefaults is not consulted here.
    if ( o instanceof Integer )
      this.marginPx = ((Integer)o).intValue();
    else if ( o instanceof Double )
      this.marginPct = ((Double)o).doubleValue();
    else
      this.marginPct = 0.12;

    // Each colour is looked up in the JSON with mglDefaults as the fallback; new Color(int) keeps
    // only the RGB bits.
    int temp = JSONUtilities.findInt(json, "skinBackgroundHi", defaults);
    this.bgHi = new Color(temp);
    temp = JSONUtilities.findInt(json, "skinBackgroundLo", defaults);
    this.bgLo = new Color(temp);
    temp = JSONUtilities.findInt(json, "boardBackgroundHi", defaults);
    this.woodHi = new Color(temp);
    temp = JSONUtilities.findInt(json, "boardBackgroundLo", defaults);
    this.woodLo = new Color(temp);
  }


  /**
   * Returns the largest odd pixel pitch that fits both axes. Example: at 800x600 with marginPct
   * 0.12 and a 19x19 topology, marginX is 48 and marginY is 36. On X, 752/19.5 = 38.56, halved to
   * 19.28, truncated to 19, giving 39. On Y, 564/19.5 gives 29 the same way, so the result is 29.
   */
  public int cellSize(Topology topology, int width, int height)
  {
    int rs = topology.dimensions()[1];
    int cs = topology.dimensions()[0];
    // need to turn these into cell sizes
    int marginX = marginX(topology, width, height);
    int marginY = marginY(topology, width, height);
    // odd sized cells simplifies the drawing
    int spacingX = (int) ((double) (width-marginX) / (cs + 0.5) / 2) * 2 + 1;
    int spacingY = (int) ((double) (height-marginY) / (rs + 0.5) / 2) * 2 + 1;
    // Taking the smaller pitch keeps square cells inside both axes.
    return Math.min(spacingX, spacingY);
  }


  /** Include some identifying information, makes it easier to inspect the existing instance */
  @Override
  public String describeMe() {
    return
            JSONUtilities.stringObject(
                    JSONUtilities.stringKV("type", "skin"),
                    JSONUtilities.stringKV("name", this.getClass().getCanonicalName())
            );
  }


  @Override
  public Map<String,Object> mglDefaults()
  {
    Map<String,Object> defaults = new HashMap<>();
    defaults.put("skinMargin", 0.08);
    Color lo = new Color(40, 145, 0);
    Color hi = new Color(60, 175, 0);
    defaults.put("skinBackgroundHi", hi.getRGB());
    defaults.put("skinBackgroundLo", lo.getRGB());
    Color woodlo = new Color(215, 200, 80);
    Color woodhi = new Color(225, 220, 85);
    defaults.put("boardBackgroundHi", woodhi.getRGB());
    defaults.put("boardBackgroundLo", woodlo.getRGB());
    return defaults;
  }


  protected final static BufferedImage newImage(int width, int height)
  {
    // The image is ARGB, so any area no step paints stays transparent.
    BufferedImage imgBoard = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2dBoard = imgBoard.createGraphics();
    g2dBoard.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2dBoard.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    return imgBoard;
  }


  protected int marginX(Topology topology, int width, int height) {
    // The cast applies to the product before halving: marginPct 0.12 and width 800 give
    // (int)96.0/2 = 48. A zero or negative fraction falls through to marginPx.
    return marginPct>0 ? ((int)(marginPct*width)/2) : marginPx;
  }

  protected int marginY(Topology topology, int width, int height) {
    return marginPct>0 ? ((int)(marginPct*height)/2) : marginPx;
  }


//---------------------------------------------------
// PER SKIN METHODS BELOW

  /** A table that covers whole display */
  protected BufferedImage drawTable(Topology t, int width, int height, Color lo, Color hi) {
    // The felt fallback is used when either colour is null, for example when init has not set
    // them.
    if ( (lo != null) && (hi != null) )
      return FeltTexture.createArbitraryBackground(lo, hi, width, height);
    else {
      return FeltTexture.createFeltBackground(width, height);
    }
  }


  /** The board itself, drawn on top of the table */
  protected abstract void drawBoard(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi);


  /** Optional pattern/image on board, grid lines typically */
  protected abstract void drawGrid(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi);


  /** Labels at the edge of the board/board margin */
  protected abstract void drawLabels(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi);


  /** Optional handicap markings on the board */
  protected void drawHandicaps(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi)
  {
    // Nothing to draw by default
  }


  /** Some displays have specific bits (e.g. for Onyx, which player is on which side of the board) */
  protected void drawSides(Graphics2D g2d, Topology t, int width, int height, Color lo, Color hi)
  {
    // Nothing to draw by default
  }


  /** Generic cell ids(row/col/loc) displayed inside the underlying topology cell */
  protected void drawInnerLabels(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
  {
    // These hints stay on the shared Graphics2D, so the handicap and sides steps that run
    // afterwards also draw without antialiasing.
    g2dBoard.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    g2dBoard.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints. VALUE_RENDER_QUALITY);

    // The font is fitted to "WW99" inside a cellSize square, so every label gets one size
    // regardless of its own length.
    Font font = FontUtilities.bestFontForLinearText("WW99", cellSize, cellSize);

    for (int cell : t.liveCells())
    {
      XYZ posn = posns.get(cell);
      if ( posn == null )
        continue;

      String label = t.cellToDescription(cell);
      // Only hi is used as the text colour; lo is ignored here.
      BufferedImage front = FontUtilities.createTextImage(label, font, hi);

      int iw = front.getWidth();
      int ih = front.getHeight();

      // Subtracting half the image size centres the label on the cell position.
      g2dBoard.drawImage(front, posn.x - iw/2, posn.y - ih/2, null);
    }
  }


  /** Some BoardSkins show the topological adjacency */
  protected void drawAdjacencies(Graphics2D g2dBoard, Topology t, int width, int height, Color lo, Color hi)
  {
    for (int cell : t.liveCells())
    {
      XYZ cellPos = posns.get(cell);
      // neighbours() is indexed by cell; a neighbour is drawn only when it has a position.
      for (int ncell : t.neighbours()[cell])
      {
        final XYZ nPos = posns.get(ncell);
        if ( nPos != null ) {
          // The drawn segment covers the middle half between the two centres. For centres (0,0)
          // and (40,0), the midpoint is 20, the start 10 and the end 30. Shifting right by one
          // floors the result, also for negative sums.
          int midX = (cellPos.x + nPos.x) >> 1;
          int midY = (cellPos.y + nPos.y) >> 1;

          int sX = (cellPos.x + midX) >> 1;
          int sY = (cellPos.y + midY) >> 1;
          int eX = (midX + nPos.x) >> 1;
          int eY = (midY + nPos.y) >> 1;

          // A white line offset up-left, a black line offset down-right and a grey line on top
          // together give the line a bevelled look.
          g2dBoard.setColor(Color.WHITE);
          g2dBoard.drawLine(sX-1,sY-1, eX-1,eY-1);
          g2dBoard.setColor(Color.BLACK);
          g2dBoard.drawLine(sX+1,sY+1, eX+1,eY+1);
          g2dBoard.setColor(Color.GRAY);
          g2dBoard.drawLine(sX,sY, eX,eY);
        }
      }
    }
  }


  @Override
  public int getCellSize() {
    return cellSize;
  }


  @Override
  public List<XYZ> getPositions() {
    // Returns the field itself, so callers see the same list the draw steps use; each
    // createGraphics call replaces it.
    return posns;
  }
}
