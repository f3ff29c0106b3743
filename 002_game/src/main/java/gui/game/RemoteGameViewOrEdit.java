/*
 * Draws the parent's game as a board panel and turns mouse presses, drags and releases into moves.
 * On each paint it assembles the display flags, rebuilds the drawer and controller through
 * invalidateDomain when the device-scaled size or the flags change, renders the board and overlays
 * into an off-screen image at device resolution, and draws that image back scaled down. A press
 * records the down point and may select a cell and a drag image. A release asks the controller
 * which actions match the down point, the up point and the previous unmatched up point, then
 * applies one through the parent. Coordinates handed to the controller pass through
 * getScaledX/getScaledY, which scale them to device pixels and mirror them when the board is
 * flipped.
 */
package gui.game;

import aiai.core.domain.Controller;
import aiai.core.domain.Domain;
import aiai.core.domain.TurnType;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;
import aiai.core.utility.Environment;
import aiai.core.utility.json.JSONUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Display a game from the server.
 */
public final class RemoteGameViewOrEdit extends JPanel implements MouseListener, MouseMotionListener
{
  private static final long serialVersionUID = -165998590298428380L;
  /**
   * Device-pixel size of the last render; it is -1 until the first paint, so the first paint
   * always rebuilds the drawer.
   */
  private int width = -1, height = -1;
  /**
   * Panel coordinates of the current press and of the last release that matched no move; -1 means
   * none.
   */
  private int cellDownX, cellDownY, lastUpX, lastUpY;

  private Drawer drawer;
  private Controller controller;

  /**
   * History count seen on the last draw, where -1 forces a reset on the first draw, and the
   * pressed cell, which is -1 when no cell is selected.
   */
  private int lastCount = -1, selectedCell = -1;

  private EnumSet<DisplayFlag> flags = null;

  private final ViewOrEditGameDlg parent;

  public RemoteGameViewOrEdit(final ViewOrEditGameDlg parent)
  {
    super();
    final Dimension dm = Environment.getScaledScreenResolution();
    // The preferred size is 60% of the scaled screen width and 80% of its height, e.g. 1152 by 864
    // on a 1920 by 1080 screen.
    final Dimension scaled = new Dimension(dm.width * 6 / 10, (dm.height * 8 / 10));
    this.setSize(scaled);
    this.setPreferredSize(scaled);
    this.parent = parent;
    this.addMouseListener(this);
    this.addMouseMotionListener(this);
  }

  final EnumSet<DisplayFlag> assembleDisplayFlags() 
  {
    // Starts from the uncluttered defaults. A flag named in the domain config is added when its
    // value is true and removed when it is false, and flags the config does not name keep their
    // default.
    final EnumSet<DisplayFlag> results = DisplayFlag.uncluttered();
    final Map<String, Object> conf = parent.dw().domConfig();

    for (final DisplayFlag df : DisplayFlag.values())
    {
      if (JSONUtilities.containsKey(conf, df.mglName))
      {
        final boolean show = JSONUtilities.findBoolean(conf, df.mglName, true);
        if (show)
        {
          results.add(df);
        }
        else
        {
          results.remove(df);
        }
      }
    }

    // Inner labels are forced on after the config pass, so a config value of false cannot hide
    // them when the parent asks for labels.
    if (parent.labelCells())
    {
      System.out.println("Labelling inner cells (hopefully");
      results.add(DisplayFlag.INNER_LABELS);
    }

    return results;
  }

  /**
   * Gives the panel size in device pixels: with a transform scale of 1.5, a panel 600 pixels tall
   * gives 900.
   */
  private final int getScaledHeight(final Graphics2D g2d)
  {
    final AffineTransform t = g2d.getTransform();
    final double scaleY = t.getScaleY();
    return (int) (scaleY * this.getHeight());
  }

  private final int getScaledWidth(final Graphics2D g2d)
  {
    final AffineTransform t = g2d.getTransform();
    final double scaleX = t.getScaleX();
    return (int) (scaleX * this.getWidth());
  }

  /**
   * When recording mouse up/down let's use absolute coordinates for the image
   */
  private final int getScaledY(final Graphics2D g2d, final int y)
  {
    // Values of zero or less, such as the -1 markers for no press or release, pass through
    // unscaled and unmirrored, so the controller still sees them as absent.
    if (y <= 0)
    {
      return y;
    }
    final AffineTransform t = g2d.getTransform();
    final double scaleY = t.getScaleY();
    // When flipped, the coordinate is mirrored against the cached height, matching the flipped
    // drawing of the board.
    return parent.isFlip() ? height - scale(scaleY, y) : scale(scaleY, y);
  }

  private final int getScaledX(final Graphics2D g2d, final int x)
  {
    if (x <= 0)
    {
      return x;
    }
    final AffineTransform t = g2d.getTransform();
    final double scaleX = t.getScaleX();
    // Example: x = 200 with scale 1.5 gives 300, and when flipped with a width of 1500 it gives
    // 1200.
    return parent.isFlip() ? width - scale(scaleX, x) : scale(scaleX, x);
  }

  private static final int scale(final double scale, final int val)
  {
    return (int) (scale * val);
  }

  @Override
  public final void paintComponent(final Graphics g)
  {
    super.paintComponent(g);
    final Graphics2D g2d = (Graphics2D) g;

    final int w = getScaledWidth(g2d);
    final int h = getScaledHeight(g2d);

    // Flags are reassembled on every paint and compared with the cached set, so a config or
    // labelling change forces a new drawer on the next repaint.
    final EnumSet<DisplayFlag> newFlags = assembleDisplayFlags();

    if (drawer == null || width != w || height != h || !newFlags.equals(flags))
    {
      width = w;
      height = h;
      flags = newFlags;
      // The new size and flags are stored before this check, so a panel of 100 pixels or less
      // skips both the rebuild and the drawing for this paint.
      if ((width <= 100) || (height <= 100))
      {
        return;
      }
      final Domain domain = parent.dw().domain();
      invalidateDomain(domain);
    }
    drawState(g2d);
  }

  /**
   * Re-render state to scale every time - since could be scale drawn
   */
  private final void drawState(final Graphics2D g2d)
  {
    // The image is device-sized so that drawing it back through the inverse scale keeps one image
    // pixel per device pixel: with scale 1.5, a 1500 pixel image drawn at 1/1.5 covers the panel's
    // 1000 logical pixels.
    BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    final Graphics2D tempG2D = bi.createGraphics();

    drawToScale(g2d, tempG2D);
    tempG2D.dispose();

    // now scale
    final AffineTransform t = g2d.getTransform();

    final double scaleX = t.getScaleX();
    final double scaleY = t.getScaleY();

    // At a scale of 1.0 the image is drawn directly, without an extra transform or interpolation.
    if (scaleX != 1.0 || scaleY != 1.0)
    {
      final AffineTransform xform = AffineTransform.getScaleInstance(1.0 / scaleX, 1.0 / scaleY);
      g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
          RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      g2d.drawImage(bi, xform, null);
    }
    else
    {
      g2d.drawImage(bi, 0, 0, null);
    }
  }

  /**
   * Layers are drawn in this order: board, last-turn highlight, actions for the pressed piece,
   * destination or move highlights, dragged piece, then the terminal or random-turn banner, so
   * later layers cover earlier ones. trueG2d only supplies the screen transform used to convert
   * drag coordinates; everything is drawn into g2d.
   */
  private final void drawToScale(final Graphics2D trueG2d, final Graphics2D g2d) 
{
    final Domain dom = parent.dw().domain();
    drawer.render(ViewerType.HUMAN, parent.playerPos, g2d, dom, flags, parent.isFlip(), true);

    // draw pieces last used..
    if (selectedCell < 0 && parent.showLast())
    {
      try
      {
        final int[] hist = parent.dw().actionHistory();
        if (hist.length > 0)
        {
          drawer.highlightLastTurn(ViewerType.HUMAN, parent.playerPos, parent.dw(), g2d, flags,
              parent.isFlip());
        }
      }
      catch (final Exception e)
      {
        e.printStackTrace();
      }
    }

    // draw pieces available..
    if (selectedCell >= 0 && parent.showAvailableFromPos())
    {
      drawer.renderActionsForPiece(ViewerType.HUMAN, parent.playerPos, g2d, width, height,
          dom, flags, selectedCell, parent.isFlip());
    }

    // draw moves available..
    if (parent.showAvailable())
    {
      // With a cell pressed, only that cell's destinations are highlighted; otherwise every
      // available move is.
      if (selectedCell >= 0)
      {
        drawer.highlightDestinations(ViewerType.HUMAN, parent.playerPos, dom, g2d, selectedCell, parent.isFlip());
      }
      else
      {
        drawer.highlightMoves(ViewerType.HUMAN, parent.playerPos, dom, g2d, parent.isFlip());
      }
    }

    // draw the currently dragged piece, if any
    if ((dragImage != null) && parent.animateDragAndDrop())
    {
      // Drag position is converted to image coordinates and shifted by the image offset so the
      // piece stays where it was grabbed; a flipped coordinate is mirrored back to the mouse.
      g2d.drawImage(dragImage.getImage(), (parent.isFlip() ? width - getScaledX(trueG2d, dragX) : getScaledX(trueG2d, dragX)) + dragImage.getOffset().x,
          (parent.isFlip() ? height - getScaledY(trueG2d, dragY) : getScaledY(trueG2d, dragY)) + dragImage.getOffset().y, null);
    }

    // A change in the history count means a move was applied or undone, so the stored press and
    // the unmatched release are cleared and cannot pair with a click made on the earlier position.
    if (lastCount != dom.historyCount())
    {
      lastCount = dom.historyCount();
      lastUpY = -1; lastUpX = -1;
      cellDownY = -1; cellDownX = -1;
    }

    try
    {
      if (parent.showTerminal())
      {
        // A finished game shows its state description in red; otherwise, while the present or a
        // future position is shown on a random turn, a gold notice explains the random step.
        if (parent.dw().isTerminal())
        {
          // The text is fitted into two thirds of the image in each direction and then trimmed.
          final BufferedImage message =
              ImageProcessing.trim(renderText(
          parent.dw().stateDescription(), Colours.RED.getColour(), width * 2 / 3, height * 2 / 3));
          overlayMessage(g2d, message);
        }
        else if (parent.isPresentOrFuture() && dom.getTurnType() == TurnType.RANDOM)
        {
          // read message from domain
          final BufferedImage message =
              ImageProcessing.trim(renderText(
          dom.getTurnTypeDescription() + "\n(Next action is random, and will be applied on upload.)", Colours.GOLD.getColour(), width * 2 / 3, height * 2 / 3));
          overlayMessage(g2d, message);
        }
      }
    }
    catch (final Exception e)
    {
      e.printStackTrace();
    }
  }

  private void overlayMessage(final Graphics2D g2d, final BufferedImage message)
  {
    // Semi-transparent black band, with alpha 150 of 255, spanning the full width at the bottom
    // and as tall as the message; the message is centred horizontally on it.
    g2d.setColor(new Color(0, 0, 0, 150));
    g2d.fillRect(0, height - message.getHeight(), width, message.getHeight());
    g2d.drawImage(message, (width - message.getWidth()) / 2, height - message.getHeight(), null);
  }

  /**
   * Overlay text
   */
  private static BufferedImage renderText(final String message, final Color colour, final int width, final int height)
{
    // A newline takes priority, so a multi-line message is laid out line by line even if it starts
    // with an html tag.
    if (message.contains("\n"))
    {
      final String lines[] = message.split("\n");
      final Font f = FontUtilities.bestFontForPrewrappedText(lines, width, height);
      return FontUtilities.renderLines(lines, f, colour, width, height, FontUtilities.Justification.CENTRE_X);
    }
    else
    if (message.toLowerCase().startsWith("<html>"))
    {
      final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
      final Graphics2D graphics = image.createGraphics();
      // quality rendering hints
      graphics.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
                                RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
      graphics.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
                                RenderingHints.VALUE_COLOR_RENDER_QUALITY);
      graphics.setRenderingHint(RenderingHints.KEY_DITHERING,
                                RenderingHints.VALUE_DITHER_DISABLE);
      graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
              RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
      graphics.setRenderingHint(RenderingHints.KEY_RENDERING,
                                RenderingHints.VALUE_RENDER_QUALITY);
      graphics.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
                                RenderingHints.VALUE_STROKE_PURE);

      // HTML is laid out by a Swing editor pane sized to the target and printed into an opaque
      // image.
      final JEditorPane jep = new JEditorPane("text/html", message);
      jep.setSize(width, height);
      jep.print(graphics);
      return image;
    }
    // An empty message yields null rather than an image.
    if (!message.isEmpty())
    {
      final Font f = FontUtilities.bestFontForLinearText(message, width, height);
      return FontUtilities.createTextImage(message, f, colour);
    }
    return null;
  }

  @Override
  public void mouseClicked(final MouseEvent me)
{
  }

  @Override
  public void mouseEntered(final MouseEvent me)
{
  }

  @Override
  public void mouseExited(final MouseEvent me)
{
  }

  @Override
  public void mouseMoved(final MouseEvent me) 
{
  }

 
  @Override
  public void mouseDragged(final MouseEvent me)
{
    // Records the pointer in panel coordinates; drawToScale converts it when it draws the dragged
    // piece.
    dragX = me.getX();
    dragY = me.getY();
    repaint();
  }

  /**
   * Image of the piece being dragged, and its latest pointer position; the image is null when
   * nothing is dragged.
   */
  private ImageSet dragImage = null;
  private int dragX = -1, dragY = -1;

  
  
  @Override
  public void mousePressed(final MouseEvent me)
{
    try
    {
      if (!parent.canMove())
        return;
      final Domain dom = parent.dw().domain();
      // record where mouse down
      cellDownX = me.getX();
      cellDownY = me.getY();
      // do we grab a piece to drag?
      final Graphics2D g2d = (Graphics2D) this.getGraphics();
      // A cell is selected only when the controller returns exactly one non-negative cell;
      // otherwise selectedCell keeps its value, which every release resets to -1.
      final int[] cells = controller.closestCell(dom, getScaledX(g2d, cellDownX), getScaledY(g2d, cellDownY), true);
      if (cells != null && cells.length == 1 && cells[0] >= 0)
      {
        selectedCell = cells[0];
      }
      if ((selectedCell >= 0) && !parent.dw().isTerminal())
      {
        // only choice moves make sense to draw here
        if (dom.getTurnType() == TurnType.CHOICE)
        {
          // The drag position starts at the press point, so the piece first appears where it was
          // grabbed.
          dragImage = drawer.getDraggableImage(ViewerType.HUMAN, parent.playerPos, dom, controller, selectedCell,
              cellDownX, cellDownY, parent.isFlip());
          dragX = cellDownX;
          dragY = cellDownY;
        }
      }
      repaint();
    }
    catch (final Exception e)
    {
      e.printStackTrace();
    }
  }

  
  
  @Override
  public final void mouseReleased(final MouseEvent me)
  {
    int upX = -1, upY = -1;
    try
    {
      // Drag and selection are cleared first, so they end even when no move is possible.
      dragImage = null;
      selectedCell = -1;
      if (!parent.canMove())
        return;
      final Domain dom = parent.dw().domain();
      final Graphics2D g2d = (Graphics2D) this.getGraphics();
      String action = null;
      // Various mappings
      final String[] options =
          controller.clickActions(drawer, dom, getScaledX(g2d, cellDownX), getScaledY(g2d, cellDownY),
            getScaledX(g2d, me.getX()), getScaledY(g2d, me.getY()), getScaledX(g2d, lastUpX),
            getScaledY(g2d, lastUpY), parent.isFlip());
      // If no moves, the try again; this release may be the first click of a two-click move.
      if (options == null || options.length == 0)
      {
        upX = me.getX(); upY = me.getY();
        return;
      }
      action = options[0];
      if (options.length > 1)
      {
        // Several matches - choice dialog
        final String moveLabel =
            (String) JOptionPane.showInputDialog(this,
                "Several moves match your criteria:", "Select move", JOptionPane.PLAIN_MESSAGE,
                null, options, options[0]);
        // Cancelling the choice applies nothing; upX stays -1, so the unmatched release is
        // forgotten as well.
        if (moveLabel == null)
          return;
        action = moveLabel;
      }
      parent.applyAction(action);
    }
    catch (final Exception e)
    {
      e.printStackTrace();
      return;
    }
    finally
    {
      // Runs on every exit; only a release that matched no move is kept for the next one.
      cellDownX = -1; cellDownY = -1; lastUpX = upX; lastUpY = upY;
      repaint();
    }
  }

  /**
   * Rebuilds the drawer and controller from the cached width and height and the current flags, so
   * both match the size of the last paint.
   */
  public void invalidateDomain(final Domain dom)
{
    drawer = dom.getDrawer(width, height, assembleDisplayFlags());
    controller = dom.getController(width, height);
}
}
