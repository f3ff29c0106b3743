/*
 * Draws move hints for the chess game: highlights for a piece's actions, curved path outlines,
 * small cached diagrams of multi-step paths, and the image used while dragging a piece. Under fog
 * of war, renderActionsForPiece, renderOneAction and highlightPath return at once. renderOneAction
 * picks a drawing by the action's display type and sends composite actions back through itself.
 * pathWithOptionalPromotion builds each diagram once per key and stores it in the inherited image
 * cache.
 */
package game.chess;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.CompositeAction;
import aiai.core.domain.Controller;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.Shapes;
import aiai.core.graphics.XYZ;
import aiai.core.graphics.drawable.AbstractGameDrawer;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;

import game.chess.actions.MultiStep;
import game.chess.piece.Piece;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public final class ChessDrawer extends AbstractGameDrawer {
  private static final Color LINE_COLOUR = Color.BLACK;
  private static final Color MOVE_COLOUR = new Color(243, 146, 0);
  private static final Color CAPTURE_COLOUR = new Color(233, 78, 26);
  private static final Color CENTRE_COLOUR = Color.GRAY;
  private static final Color BG_COLOUR = new Color(244, 223, 131);
  
  private final boolean isFogOfWar;
  
  public ChessDrawer(Game game, int w, int h, EnumSet<DisplayFlag> flags) {
    super(game, w, h, flags);
    isFogOfWar = ((ChessEngine)game).data.isFogOfWar;
  }
  
  @Override
  public final void renderActionsForPiece(ViewerType viewerType, int viewer, Graphics2D g2d, int w, int h, Domain dom, EnumSet<DisplayFlag> flags, int from, boolean isFlip) {
    if (isFogOfWar)
      return;
    // A translucent black layer (alpha 200 of 255) dims the whole board before the piece's actions
    // are drawn over it.
    g2d.setColor(new Color(0,0,0,200));
    g2d.fillRect(0, 0, w, h);
    List<? extends ActionInstance> actions = dom.generateActions();
    for (int i = 0; i < actions.size(); ++i) {
      // Only actions starting at from are drawn, each passed on by its index in the generated
      // list.
      if (actions.get(i).fromCell(dom) == from) {
        Domain domCopy = dom.deepCopy();
        domCopy.applyNthAction(i);
        renderAction(viewerType, viewer, g2d, dom, flags, i, Drawer.ActionDisplayOption.NONE, isFlip);
      }
    }
  }
  
  @Override
  protected void renderOneAction(ViewerType viewerType, int viewer, Graphics2D g2d, Domain dom, ActionInstance ai, boolean isFlip) {
    if (isFogOfWar)
      return;
    int from = ai.fromCell(dom);
    int to = ai.toCell(dom);
    // Multi-step actions draw their whole path; others go by display type, and composite actions
    // recurse into each sub-action with the same settings.
    if (ai instanceof MultiStep) {
      highlightPath(g2d, from, ((MultiStep)ai).path, isFlip);
    }
    else {
      switch (ai.displayType()) {
        case ADD      : highlightAdd(g2d, to, isFlip); break;
        case REMOVE   : highlightRemove(g2d, from, isFlip); break;
        case TRANSLATE: highlightPath(g2d, from, new int[]{to}, isFlip); break;
        case EXCHANGE : highlightSwap(g2d, from, to, isFlip); break;
        case COMPOSITE: for (ActionInstance a : ((CompositeAction)ai).actions()) renderOneAction(viewerType, viewer, g2d, dom, a, isFlip); break;
        default       : break;
      }
    }
  }
  
  // isFlip processed
  private void highlightPath(Graphics2D g2d, final int from, final int[] tos, boolean isFlip) {
    if (isFogOfWar)
      return;
    // Points are the start cell and then each step, in screen positions after flipping; tos needs
    // at least one entry because its last cell marks the end point.
    List<Point> pts = new ArrayList<>();
    XYZ fpt = posAfterFlip(from, isFlip);
    pts.add(new Point(fpt.x, fpt.y));
    for (int pos : tos) {
      XYZ tpt = posAfterFlip(pos, isFlip);
      pts.add(new Point(tpt.x, tpt.y));
    }
    
    int r = cellSize / 2;
    Shape p = Shapes.pointsToCurvedPathSquare(pts, r);
    ImageProcessing.drawWithGlowingOutline(g2d, Color.ORANGE, p, 3, cellSize / 12, Math.min(2, cellSize / 50));
    
    // Draw end-point circle
    final XYZ posn = posAfterFlip(tos[tos.length-1], isFlip);
    // The end marker is an orange disc a third of a cell across with a black rim, centred on the
    // last step.
    int sz = cellSize / 3;
    g2d.setColor(Color.ORANGE);
    g2d.fillOval(posn.x-sz/2, posn.y-sz/2, sz, sz);
    g2d.setColor(Color.BLACK);
    g2d.drawOval(posn.x-sz/2, posn.y-sz/2, sz, sz);
  }
  
  /**
   * Returns the key of a cached graphic showing the numbered steps of a path relative to its start cell,
   * with the resulting piece type drawn on the final step. The graphic is created on first use.
   * 
   * @param game
   * @param from
   * @param path
   * @param newType the piece type after the move, or null if unchanged
   * @param isFlip
   * @return the image key
   */
  public String pathWithOptionalPromotion(ChessEngine game, int from, int[] path, Piece newType, boolean isFlip) {
    final int[] origin = game.topology().getCell(from).gridPos;
    final int[][] deltas = new int[path.length][];
    final Piece startPiece = game.pieceForCell(from).pieceType;
    final Piece target = (newType == null) ? startPiece : newType;
    // The key holds the moving piece's notation, then each step as '-' for an empty cell or 'x'
    // for an occupied one with its offset from the start, then '=' and the resulting piece. Two
    // steps to an empty (1,2) and an occupied (2,2) without promotion give
    // notation-(1,2)x(2,2)=notation.
    StringBuilder key = new StringBuilder();
    key.append(startPiece.notation());
    // max is the largest absolute offset on either axis, at least 2, so the diagram spans at least
    // 5 by 5 squares.
    int max = 2;
    for (int i = 0; i < path.length; ++i) {
      final int pos = path[i];
      deltas[i] = game.topology().getCell(pos).gridPos.clone();
      deltas[i][0] -= origin[0];
      deltas[i][1] -= origin[1];
      max = Math.max(max, Math.abs(deltas[i][0]));
      max = Math.max(max, Math.abs(deltas[i][1]));
      key.append(game.pieceForCell(pos) == null ? "-" : "x");
      key.append("(").append(deltas[i][0]).append(",").append(deltas[i][1]).append(")");
    }
    key.append("=").append(target.notation());
    if (containsKey(key.toString()))
      return key.toString();
    
    // Squares are a cell divided by 2*max-1 while the image spans 2*max+1 of them, so the diagram
    // is larger than a board cell: max 2 and cellSize 60 give 20-pixel squares in a 100 by 100
    // image.
    int gridDim = 2*max+1;
    int gridSz = cellSize / (2*max-1);
    final BufferedImage bi = new BufferedImage(gridSz * gridDim, gridSz * gridDim, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = bi.createGraphics();
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    g2d.setStroke(new BasicStroke(0.5f));
    
    g2d.setColor(BG_COLOUR);
    g2d.fillRect(0, 0, bi.getWidth(), bi.getHeight());
    
    int xOff = max * gridSz;
    int yOff = max * gridSz;
    g2d.setColor(CENTRE_COLOUR);
    // The grey circle marks the start in the centre square; y counts from the bottom, so a
    // positive second offset is drawn upward.
    g2d.fillOval(xOff + gridSz / 4, bi.getHeight() - yOff - gridSz + gridSz / 4, gridSz / 2, gridSz / 2);
    g2d.setColor(LINE_COLOUR);
    g2d.drawOval(xOff + gridSz / 4, bi.getHeight() - yOff - gridSz + gridSz / 4, gridSz / 2, gridSz / 2);
    for (int idx = 0; idx < path.length; ++idx) {
      int[] pos = deltas[idx];
      int to = path[idx];
      xOff = (pos[0] + max) * gridSz;
      yOff = (pos[1] + max) * gridSz;
      // An occupied cell gets the capture colour unless the step returns to the start, which holds
      // the moving piece itself.
      g2d.setColor(((to == from) || (game.pieceForCell(to) == null)) ? MOVE_COLOUR : CAPTURE_COLOUR);
      g2d.fillRect(xOff, (bi.getHeight() - yOff - gridSz), gridSz, gridSz);
      final BufferedImage txt = FontUtilities.createTextImage(Integer.toString(idx+1), Color.WHITE, gridSz);
      g2d.drawImage(txt, xOff + (gridSz - txt.getWidth()) / 2, (bi.getHeight() - yOff - gridSz + (gridSz - txt.getHeight()) / 2), null);
    }
    
    // Draw the image for the target piece
    final String tpk = target.skin().key(game.getOwner(), game.data.pieceImageIndex);
    final ImageSet image = get(tpk);
    // The resulting piece is drawn on the final step only if its skin image is found in the cache.
    if (image != null) {
      final BufferedImage tbi = image.getImage();
      int idx = path.length - 1;
      int[] pos = deltas[idx];
      int xOff1 = (pos[0] + max) * gridSz;
      int yOff1 = (pos[1] + max) * gridSz;
      g2d.drawImage(tbi, xOff1, (bi.getHeight() - yOff1 - gridSz), gridSz, gridSz, null);
    }
    g2d.setColor(LINE_COLOUR);
    for (int line = gridSz; line < bi.getWidth(); line += gridSz) {
      g2d.drawLine(line, 0, line, bi.getHeight());
      g2d.drawLine(0, line, bi.getWidth(), line);
    }
    
    g2d.dispose();
    // Once stored under its key, later calls with the same path return early at the containsKey
    // check.
    imageSets.put(key.toString(), new ImageSet(-bi.getWidth()/2, -bi.getHeight()/2, 16, bi, true));
    System.out.println("key=" + key.toString());
    return key.toString();
  }

  @Override
  public ImageSet getDraggableImage(ViewerType viewerType, int viewer, Domain domain, Controller controller, int cell, int clickX, int clickY, boolean isFlip) {
    try {
      if (domain.isTerminal())
        return null;
      // Only the first action starting at cell is used: the first drawable on that cell supplies
      // the image, and the loop then breaks whether or not one matched.
      for (final ActionInstance ai : domain.generateActions()) {
        final int from = ai.fromCell(domain);
        if (from == cell) {
          List<DrawableItem> items = ((Game)domain).drawables(viewerType, viewer, this);
          for (int index = 0; index < items.size(); ++index) {
            final DrawableItem d = items.get(index);
            if (d.cellId == cell) {
              ImageSet is = imageSets.get(d.key);
              // For a flipped view, a new set is built from the rotated image with the same
              // offset; otherwise the cached set itself is returned.
              if (isFlip) {
                return new ImageSet(is.getOffset().x, is.getOffset().y, 16, is.getRotatedImage());
              }
              else return is;
            }
          }
          break;
        }
      }
    } catch (Exception e) {e.printStackTrace();}
    return null;
  }
}
