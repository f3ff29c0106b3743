/*
 * Renders a board game onto a Graphics2D. The constructor asks the board skins for a background
 * and cell positions, then asks the other skins to build piece images sized to one cell, all kept
 * in a key-to-ImageSet map. render looks up each drawable item the game reports, places it at its
 * cell position plus the image offset, sorts the results and paints them over an optional
 * background. The highlight and action methods regenerate the domain's action list, index it by
 * move number, and turn action cells into pixels through posAfterFlip, which mirrors positions
 * through the board centre for a flipped view. The public drawing methods that call into the
 * domain catch any exception and print its stack trace instead of rethrowing it.
 */
package aiai.core.graphics.drawable;

import aiai.core.action.ActionDisplayStyle;
import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.action.standard.CompositeAction;
import aiai.core.domain.Controller;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.game.Game;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.Shapes;
import aiai.core.graphics.XYZ;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.world.board.BoardSkin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import search.Heuristic;

/**
 * A complete Drawer; subclasses can override the protected hooks, such as highlightMove,
 * highlightAdd and posAfterFlip, to change how actions appear.
 */
public abstract class AbstractGameDrawer implements Drawer {
    /** Image sets by drawable key, excluding the board background */
    protected final Map<String, ImageSet> imageSets = new HashMap<>();
    /** Positions of the board cells, indexed by cell id */
    protected final List<XYZ> posns = new ArrayList<>();
    /**
     * Pixel size of one cell, taken from the board skin and capped at the drawer width; piece
     * images, labels and highlight boxes are all scaled to it.
     */
    protected int cellSize ;
    /**
     * Comes from the board skins' "background" entry; flipping is applied when it is drawn, not
     * stored here.
     */
    protected BufferedImage background;
    protected final int width, height;
    /**
     * The same flag set is passed to every skin's createGraphics in the constructor.
     */
    protected final EnumSet<DisplayFlag> displayFlags ;

    /**
     * Board skins are processed first because their result fixes cellSize, which the second pass
     * needs to size piece images; with several board skins, the last one's cell size wins and
     * their positions are appended in order.
     */
    public AbstractGameDrawer(Game game, int w, int h, EnumSet<DisplayFlag> flags) {
        width = w ; height = h ;
        displayFlags = flags ;
        List<Skin> skins = game.skins();
        Map<String, ImageSet> bgImageSets = new HashMap<>();
        for(Skin s : skins) {
            if (s instanceof BoardSkin) {
                BoardSkin bs = (BoardSkin) s;
                // Math.min caps the skin's answer at the width: a result of 80 with w=600 keeps
                // 80, while 700 is cut to 600. The board pass passes -1 as the agent count.
                cellSize = Math.min(w, s.createGraphics(game.topology(), w, h, bgImageSets, -1, flags));
                posns.addAll(bs.getPositions());
            }
        }
        // The board skins must supply an entry keyed "background"; otherwise the lookup yields
        // null and construction fails with a NullPointerException.
        background = bgImageSets.get("background").getImage();
        // Every other board image is copied into the shared map so render and get can find it by
        // key like any piece image.
        for(Map.Entry<String,ImageSet> e : bgImageSets.entrySet()) {
            if (!"background".equals(e.getKey())) {
                imageSets.put(e.getKey(), e.getValue());
            }
        }
        // Non-board skins draw into cellSize by cellSize and receive the game's agent count; they
        // add their sets to the same map.
        for(Skin s : skins) {
            if (!(s instanceof BoardSkin)) {
                s.createGraphics(game.topology(), cellSize, cellSize, imageSets, game.numAgents(), flags);
            }
        }
    }

    @Override
    public void render(ViewerType viewerType, int viewer, Graphics2D g2d, Domain domain, EnumSet<DisplayFlag> flags, boolean isFlip, boolean includeBackground) {
        // The domain must be a Game, or the cast throws; the game decides which items this viewer
        // sees.
        List<DrawableItem> items = ((Game) domain).drawables(viewerType, viewer, this);
        List<ImageStack> stack = new ArrayList<>();
        for (int i = 0; i < items.size(); ++i) {
            DrawableItem item = items.get(i);
            // Items whose key has no image set are skipped silently.
            ImageSet imgSet = imageSets.get(item.key);
            if (imgSet != null) {
                int itemLayer = imgSet.getLayer();
                Point off = imgSet.getOffset();
                // A flipped view uses the set's pre-rotated image, while the position itself is
                // mirrored by posAfterFlip.
                BufferedImage img = isFlip ? imgSet.getRotatedImage() : imgSet.getImage();
                // A negative cell id places the image at its offset alone, measured from the
                // top-left; ids at or beyond the position list are dropped.
                if (item.cellId < 0) {
                    stack.add(new ImageStack(itemLayer, 0, img, off.x, off.y));
                }
                else if (item.cellId < posns.size()) {
                    XYZ posn = posAfterFlip(item.cellId, isFlip);
                    if (posn != null)
                        stack.add(new ImageStack(itemLayer, 0, img, posn.x + off.x, posn.y + off.y));
                }
            }
        }
        // Passing null sorts by ImageStack's own compareTo, which therefore sets painting order:
        // later entries paint over earlier ones.
        stack.sort(null);

        // The background goes down after sorting but before any item, so every item appears on top
        // of it.
        if (includeBackground)
            drawBackground(g2d, isFlip);

        for (ImageStack st : stack) {
            g2d.drawImage(st.image, st.x, st.y, null);
        }
    }

    @Override
    public BufferedImage background() {
        return background ;
    }

    /** Draw just the basic background */
    private void drawBackground(Graphics2D g2d, boolean isFlip) {
        drawImage(g2d, background, 0, 0, isFlip) ;
    }

    // Draws an image, rotated by 180 degrees about the board centre when flipped
    private void drawImage(Graphics2D g2d,
                           BufferedImage image, int x, int y,
                           boolean isFlip) {
        // Negative width and height make drawImage mirror the image on both axes, which equals a
        // 180-degree turn; the anchor becomes (width-x, height-y), so an image at (0,0) on a
        // 600-wide board ends at x=600 and extends leftwards.
        if (isFlip)
            g2d.drawImage(image, width - x, height - y, -image.getWidth(), -image.getHeight(), null);
        else
            g2d.drawImage(image, x, y, null);
    }

    @Override
    public void renderActionHistory(ViewerType viewerType, int viewer, Domain dom, int[][] positionHistory, Graphics2D g2d, EnumSet<DisplayFlag> flags, boolean isFlip) {
        // Row i of positionHistory lists the cells touched at step i, and each of them is labelled
        // with the step number i+1.
        for (int i = 0; i < positionHistory.length; ++i) {
            String label = ""+(i+1) ;
            // Three shades of the same label are drawn one pixel up-left, one pixel down-right and
            // then centred, giving an embossed look with the plain orange on top.
            BufferedImage high = FontUtilities.createTextImage(label, 0.6, Color.ORANGE.brighter(), cellSize,cellSize) ;
            BufferedImage front = FontUtilities.createTextImage(label, 0.6, Color.ORANGE, cellSize,cellSize) ;
            BufferedImage low = FontUtilities.createTextImage(label, 0.6, Color.ORANGE.darker(), cellSize,cellSize) ;
            // These hints are set on the caller's Graphics2D and stay in effect after this method
            // returns.
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

            for (int cellId : positionHistory[i]) {
                if (cellId >= 0 && cellId < posns.size()) {
                    // Raw positions are used here because drawImage applies the flip itself,
                    // mirroring both the point and the label image.
                    XYZ posn = posns.get(cellId) ;
                    drawImage(g2d, high, posn.x-high.getWidth()/2-1,posn.y-high.getHeight()/2-1, isFlip) ;
                    drawImage(g2d, low, posn.x-low.getWidth()/2+1,posn.y-low.getHeight()/2+1, isFlip) ;
                    drawImage(g2d, front, posn.x-front.getWidth()/2,posn.y-front.getHeight()/2, isFlip) ;
                }
            }
        }
    }

    @Override
    public void highlightLastMove(ViewerType viewerType, int viewer, Domain dom, Graphics2D g2d, EnumSet<DisplayFlag> flags, int moveId, boolean isFlip) {
        // Display last move
        Color[][] HIGHLIGHTS = new Color[][]{
                new Color[]{Colours.CYAN.getColour(), Colours.BLUE.getColour()},
                new Color[]{Colours.YELLOW.getColour(), Colours.GREEN.getColour()},
                new Color[]{Colours.MAGENTA.getColour(), Colours.RED.getColour()},
        };
        // The owner number modulo three picks a colour pair, so owner 4 gives 4 % 3 = 1, yellow
        // for the source cell and green for the destination.
        int pIdx = dom.getOwner() % HIGHLIGHTS.length ;
        try {
            // moveId indexes the action list generated from this same state, so it must come from
            // dom before the move was applied.
            ActionInstance last = dom.generateActions().get(moveId) ;
            int from = last.fromCell(dom) ;
            int to = last.toCell(dom) ;
            if (from >=0 && from < posns.size()) {
                XYZ posn = posAfterFlip(from, isFlip) ;
                // cx and cy are the top-left of a cell-sized square centred on the position; the
                // outline width is cellSize/20, e.g. 3 pixels for a 60-pixel cell.
                int cx = posn.x - cellSize/2, cy = posn.y - cellSize/2 ;
                ImageProcessing.drawWithGlowingOutline(g2d, HIGHLIGHTS[pIdx][0],
                        new Rectangle2D.Double(cx, cy, cellSize, cellSize), 1,
                        cellSize/20, 2);
            }
            if (to >=0 && to < posns.size()) {
                XYZ posn = posAfterFlip(to, isFlip) ;
                int cx = posn.x - cellSize/2, cy = posn.y - cellSize/2 ;
                ImageProcessing.drawWithGlowingOutline(g2d, HIGHLIGHTS[pIdx][1],
                        new Rectangle2D.Double(cx, cy, cellSize, cellSize), 1,
                        cellSize/20, 2);
            }
        }
        catch(Exception e) {e.printStackTrace();}
    }

    @Override
    public void highlightLastTurn(ViewerType viewerType, int viewer, DomainWrapper dw, Graphics2D g2d, EnumSet<DisplayFlag> flags, boolean isFlip) {
        // Display the moves of the last turn
        try {
            int histCount = dw.historyCount() ;
            // Without history there is no last turn to show.
            if (histCount == 0)
                return ;
            int[] hist = dw.actionHistory() ;
            // Build to the point where the currently active player is the same as it was in the latest state
            // Then step through the history
            int currentPlayer = dw.domain().getOwner() ;
            // Replays from the state one player-turn earlier: each recorded action is highlighted
            // and then applied, until the history is caught up or the owner becomes the current
            // player again. Highlighting must come first because the move index refers to the list
            // generated from the pre-move state. historyCount equals the number of actions applied
            // so far, so it indexes the next one in hist.
            Domain dom = dw.onePlayerTurnBefore() ;
            while(dom.historyCount() < histCount && dom.getOwner() != currentPlayer) {
                highlightLastMove(viewerType, viewer, dom, g2d, flags, hist[dom.historyCount()], isFlip) ;
                dom.applyNthAction(hist[dom.historyCount()]);
            }
        }
        catch(Exception e) {e.printStackTrace();}
    }

    // Render a single action
    protected void renderOneAction(ViewerType viewerType, int viewer, Graphics2D g2d, Domain dom, ActionInstance ai, boolean isFlip) {
        // Both cells are resolved against the state before the action; a side that does not apply
        // is negative, and the helpers ignore invalid cells.
        int from = ai.fromCell(dom) ;
        int to = ai.toCell(dom) ;
        switch(ai.displayType()) {
            case ADD :
                highlightAdd(g2d, to, isFlip) ;
                break ;
            case REMOVE:
                highlightRemove(g2d, from, isFlip) ;
                break ;
            case TRANSLATE :
                highlightMove(g2d, ai.displayStyle(), from, to, isFlip) ;
                break ;
            case EXCHANGE :
                highlightSwap(g2d, from, to, isFlip) ;
                break ;
            case COMPOSITE:
                // A COMPOSITE display type requires a CompositeAction instance; its parts are
                // drawn recursively against the same unchanged state.
                for(ActionInstance a : ((CompositeAction)ai).actions())
                    renderOneAction(viewerType, viewer, g2d, dom, a, isFlip);
                break;
            default:
                // Do nothing
        }
    }

    @Override
    public void renderAction(ViewerType viewerType, int viewer, Graphics2D g2d, Domain dom, EnumSet<DisplayFlag> flags, int n,
                             ActionDisplayOption option, boolean isFlip) {
        try {
            // n indexes a freshly generated list, so generation must return actions in the same
            // order for the same state.
            ActionInstance ai = dom.generateActions().get(n) ;
            renderOneAction(viewerType, viewer, g2d, dom, ai, isFlip) ;
            int from = ai.fromCell(dom) ;
            int to = ai.toCell(dom) ;
            // Labels go on the destination, or on the source when there is none: to=-1, from=12
            // gives cell 12.
            int cell = to >= 0 ? to : from ;
            switch(option) {
                case HEURISTIC_DELTA :
                    // Show the improvement from the player to choose the action
                    if (cell >= 0 && (dom instanceof Heuristic)) {
                        // The delta compares heuristics before and after the action, summed from
                        // player index 1 upward with the mover's change counted as a gain and
                        // every other player's as a loss. With owner 1, before [_,10,8] and after
                        // [_,14,5], the total is (14-10) - (5-8) = 7.
                        dom.prepareForSearch();
                        // Working on a deep copy leaves dom unchanged for the caller.
                        Domain domCopy = dom.deepCopy() ;
                        domCopy.applyNthAction(n) ;
                        int[] values1 = ((Heuristic)dom).calcHeuristics() ;
                        int[] values2 = ((Heuristic)domCopy).calcHeuristics() ;
                        int total = 0 ;
                        for(int p = 1; p < values1.length; ++p)
                            total += (p == dom.getOwner() ? 1 : -1)*(values2[p] - values1[p]) ;
                        drawString(g2d, cell, ""+total, isFlip) ;
                    }
                    break ;
                case HEURISTIC_ABSOLUTE :
                    // Show the absolute heuristics resulting from a particular action
                    if (cell >= 0 && (dom instanceof Heuristic)) {
                        Domain domCopy = dom.deepCopy() ;
                        domCopy.applyNthAction(n) ;
                        domCopy.prepareForSearch();
                        int[] values2 = ((Heuristic)domCopy).calcHeuristics() ;
                        // Negate heuristic scores if it's not the player taking the turn
                        int total = 0 ;
                        // Same signing without a baseline: owner 2 with values [_,6,9] shows -6 +
                        // 9 = 3.
                        for(int p = 1; p < values2.length; ++p)
                            total += (p == dom.getOwner() ? 1 : -1)*values2[p] ;
                        drawString(g2d, cell, ""+total, isFlip) ;
                    }
                    break ;
                case PRIORITY :
                    // Show the move priority of the given action
                    Domain domCopy = dom.deepCopy() ;
                    domCopy.applyNthAction(n) ;
                    if (cell >= 0) {
                        // The label is the action's own priority value.
                        drawString(g2d, cell, "" + ai.priority(), isFlip);
                    }
                    break ;
                default:
                    // Don't show anything
            }
        }
        catch(Exception e) {e.printStackTrace();}
    }

    private void drawString(Graphics2D g2d, int cell, String label, boolean isFlip) {
        // A grey shadowed label at 0.9 scale, sized to one cell and centred on the cell's
        // position.
        BufferedImage front = FontUtilities.createShadowedText(label, 0.9, Color.GRAY, cellSize,cellSize) ;
        XYZ posn = posAfterFlip(cell, isFlip) ;
        int cx = posn.x - front.getWidth()/2, cy = posn.y - front.getHeight()/2 ;
        g2d.drawImage(front, cx, cy, null) ;
    }

    /**
     * Draws a black copy one pixel up-left, a white copy one pixel down-right and the styled arrow
     * on top, so it stays visible on light or dark cells. Either cell being invalid draws nothing.
     * The stroke and colour set here remain on the Graphics2D afterwards.
     */
    protected void highlightMove(Graphics2D g2d, ActionDisplayStyle style, int from, int to, boolean isFlip) {
        XYZ p1 = posAfterFlip(from, isFlip);
        if (p1 == null)
            return ;
        XYZ p2 = posAfterFlip(to, isFlip);
        if (p2 == null)
            return ;

        // Draw arrow
        Stroke stroke = new BasicStroke(5, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        g2d.setStroke(stroke);
        // Compute arrow direction and offset
        double dx = p2.x - p1.x ;
        double dy = p2.y - p1.y ;
        dx *= (cellSize/2) / Math.sqrt(dx*dx+dy*dy) ;
        dy *= (cellSize/2) / Math.sqrt(dx*dx+dy*dy) ;

        // Draw a BLACK arrow
        g2d.setColor(Color.BLACK);
        g2d.draw(Shapes.createArrowShape2(cellSize, p1.x -1, p1.y - 1, p2.x -1, p2.y - 1));
        // Draw a WHITE arrow
        g2d.setColor(Color.WHITE);
        g2d.draw(Shapes.createArrowShape2(cellSize, p1.x +1, p1.y + 1, p2.x +1, p2.y + 1));
        // Now a coloured arrow on top
        g2d.setColor(style.isColoured ? Color.BLUE : Color.ORANGE);
        if (style.isDashed) {
            float dash[] = {9.0f, 3.0f};
            BasicStroke dashed = new BasicStroke(5, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5,
                    dash, 0.0f);
            g2d.setStroke(dashed);
        }
        g2d.draw(Shapes.createArrowShape2(cellSize, p1.x, p1.y, p2.x, p2.y));
    }

    /**
     * Returns null for cells outside the position list. A flipped position is a new point mirrored
     * through the centre: on a 600 by 400 board (100,50) becomes (500,350) with z unchanged.
     * Unflipped, the stored object itself is returned, so callers must not modify it.
     */
    protected XYZ posAfterFlip(int cell, boolean isFlip) {
        if (cell >=0 && cell < posns.size()) {
            XYZ pos = posns.get(cell);
            if (pos != null && isFlip)
                return new XYZ(width - pos.x, height - pos.y, pos.z);
            return pos;
        }
        return null;
    }

    /**
     * Like highlightMove but with a double-headed orange arrow over the same black and white halo,
     * and no dashed or coloured style.
     */
    protected void highlightSwap(Graphics2D g2d, int from, int to, boolean isFlip) {
        XYZ p1 = posAfterFlip(from, isFlip);
        if (p1 == null)
            return ;
        XYZ p2 = posAfterFlip(to, isFlip);
        if (p2 == null)
            return ;

        // Draw arrow
        Stroke stroke = new BasicStroke(5, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
        g2d.setStroke(stroke);
        // Compute arrow direction and offset
        double dx = p2.x - p1.x ;
        double dy = p2.y - p1.y ;
        dx *= (cellSize/2) / Math.sqrt(dx*dx+dy*dy) ;
        dy *= (cellSize/2) / Math.sqrt(dx*dx+dy*dy) ;

        // Draw a BLACK arrow
        g2d.setColor(Color.BLACK);
        g2d.draw(Shapes.createDoubleArrowShape(p1.x -1, p1.y - 1, p2.x -1, p2.y - 1));
        // Draw a WHITE arrow
        g2d.setColor(Color.WHITE);
        g2d.draw(Shapes.createDoubleArrowShape(p1.x +1, p1.y + 1, p2.x +1, p2.y + 1));
        // Now an orange arrow on top
        g2d.setColor(Color.ORANGE);
        g2d.draw(Shapes.createDoubleArrowShape(p1.x, p1.y, p2.x, p2.y));
    }

    protected void highlightRemove(Graphics2D g2d, int from, boolean isFlip) {
        // A negative source means nothing was removed, so no cross is drawn.
        if (from < 0)
            return ;
        drawString(g2d, from, "X", isFlip) ;
    }

    /**
     * Marks a placement with a dot a third of a cell wide: for a 60-pixel cell, a 20-pixel dot
     * drawn black one pixel up-left, white one pixel down-right and orange centred.
     */
    protected void highlightAdd(Graphics2D g2d, int to, boolean isFlip) {
        XYZ posn = posAfterFlip(to, isFlip) ;
        if (posn == null)
            return ;
        int sz = cellSize/3 ;
        g2d.setColor(Color.BLACK) ;
        g2d.fillOval(posn.x - sz/2 - 1, posn.y - sz/2 - 1, sz, sz);
        g2d.setColor(Color.WHITE) ;
        g2d.fillOval(posn.x - sz/2 + 1, posn.y - sz/2 + 1, sz, sz);
        g2d.setColor(Color.ORANGE) ;
        g2d.fillOval(posn.x - sz/2, posn.y - sz/2, sz, sz);
    }

    @Override
    public void renderActionsForPiece(ViewerType viewerType, int viewer, Graphics2D g2d, int w, int h, Domain dom, EnumSet<DisplayFlag> flags, int from, boolean isFlip) {
        try {
            // Semi-transparent background
            final Color SELECTED_BG = new Color(0x00,0x00,0x00,200) ;
            g2d.setColor(SELECTED_BG);
            g2d.fillRect(0, 0, w, h);

            List<? extends ActionInstance> actions = dom.generateActions();
            // Find the actions that move from this cell
            boolean found = false ;
            for(int i = 0; i < actions.size(); ++i) {
                ActionInstance ai = actions.get(i) ;
                if (ai.fromCell(dom) == from) {
                    // Show the effect of making this action
                    Domain domCopy = dom.deepCopy() ;
                    domCopy.applyNthAction(i) ;
                    // The index i is passed on, and renderAction regenerates the list from dom, so
                    // both lists must match element for element.
                    renderAction(viewerType, viewer, g2d, dom, flags, i, ActionDisplayOption.NONE, isFlip);
                    found = true ;
                }
            }
            // If none found, try once more allowing in-place moves
            if (!found) {
                for(int i = 0; i < actions.size(); ++i) {
                    if (actions.get(i).toCell(dom) == from) {
                        // Show the effect of making this action
                        Domain domCopy = dom.deepCopy() ;
                        domCopy.applyNthAction(i) ;
                        renderAction(viewerType, viewer, g2d, dom, flags, i, ActionDisplayOption.NONE, isFlip);
                        found = true ;
                    }
                }

            }
        }
        catch(Exception e) {e.printStackTrace();}
    }

    @Override
    public int cellSize() {
        return cellSize ;
    }

    @Override
    public void add(String key, ImageSet image) {
        // An existing set under the same key is replaced.
        imageSets.put(key, image) ;
    }

    @Override
    public ImageSet get(String key) {
        return imageSets.get(key) ;
    }

    @Override
    public boolean containsKey(String key) {
        return imageSets.containsKey(key) ;
    }

    @Override
    public ImageSet getDraggableImage(ViewerType viewerType, int viewer, Domain domain, Controller controller, int cell, int clickX, int clickY, boolean isFlip) {
        try {
            if (domain.isTerminal())
                return null ;
            for(ActionInstance ai : domain.generateActions()) {
                int from = ai.fromCell(domain) ;
                if (from == cell) {
                    List<DrawableItem> items = ((Game)domain).drawables(viewerType, viewer, this);
                    for (int index = items.size() - 1; index >= 0; --index) {
                        DrawableItem d = items.get(index);
                        if (d.cellId == cell && imageSets.containsKey(d.key)) {
                            ImageSet imageSet = imageSets.get(d.key);
                            if (isFlip)
                                return new ImageSet(imageSet.getOffset().x, imageSet.getOffset().y, 16, imageSet.getRotatedImage()) ;
                            else
                                return imageSet ;
                        }
                    }
                    // Only the first action starting at the cell is considered; if no drawable at
                    // that cell has an image, the search stops here.
                    return null ;
                }
            }
        }
        catch(Exception e) {e.printStackTrace();}
        return null ;
    }

    @Override
    public void highlightDestinations(ViewerType viewerType, int viewer, Domain dom, Graphics2D g2d, int from, boolean isFlip) {
        try {
            if (dom.isTerminal())
                return ;
            for(ActionInstance ai : dom.generateActions()) {
                if (ai.fromCell(dom) == from) {
                    int to = ai.toCell(dom) ;
                    if (to >= 0) {
                        XYZ posn = posAfterFlip(to, isFlip);
                        int thickness = cellSize / 20;
                        int size = cellSize - thickness;
                        ImageProcessing.drawWithGlowingOutline(g2d, Colours.BLACK.getColour(),
                                new Rectangle2D.Double(posn.x - size / 2, posn.y - size / 2, size, size), 1, thickness + 4, 2);
                        ImageProcessing.drawWithGlowingOutline(g2d, Colours.WHITE.getColour(),
                                new Rectangle2D.Double(posn.x - size / 2, posn.y - size / 2, size, size), 1, thickness, 2);
                    }
                }
            }
        }
        catch(Exception e) {e.printStackTrace();}
    }

    @Override
    public void highlightMoves(ViewerType viewerType, int viewer, Domain dom, Graphics2D g2d, boolean isFlip) {
        try {
            if (dom.isTerminal())
                return ;
            for(ActionInstance ai : dom.generateActions()) {
                int from = ai.fromCell(dom) ;
                int to = ai.toCell(dom) ;
                if (from >= 0 && from < posns.size()) {
                    XYZ posn = posAfterFlip(from, isFlip);
                    int thickness = cellSize / 20;
                    int size = cellSize - thickness;
                    ImageProcessing.drawWithGlowingOutline(g2d, Colours.BLACK.getColour(),
                            new Rectangle2D.Double(posn.x - size / 2, posn.y - size / 2, size, size), 1, thickness + 4, 2);
                    ImageProcessing.drawWithGlowingOutline(g2d, Colours.WHITE.getColour(),
                            new Rectangle2D.Double(posn.x - size / 2, posn.y - size / 2, size, size), 1, thickness, 2);
                }
                else if (to >= 0 && to < posns.size()) {
                    XYZ posn = posAfterFlip(to, isFlip);
                    int thickness = cellSize/20 ;
                    int size = 4*thickness ;
                    ImageProcessing.drawWithGlowingOutline(g2d, Colours.BLACK.getColour(),
                            new Ellipse2D.Double(posn.x - size/2, posn.y - size/2, size, size), 1, (size/20)+4, 2);
                    ImageProcessing.drawWithGlowingOutline(g2d, Colours.YELLOW.getColour(),
                            new Ellipse2D.Double(posn.x - size / 2, posn.y - size / 2, size, size), 1, size / 20, 2);
                    // Fill in after outline
                    g2d.fill(new Ellipse2D.Double(posn.x - size/2, posn.y - size/2, size, size));
                }
            }
        }
        catch(Exception e) {e.printStackTrace();}
    }

    @Override
    public boolean geometryHasChanged() {
        // Cell positions and sizes are fixed in the constructor, so the geometry never changes.
        return false ;
    }

    // Return text for object in a particular cell
    @Override
    public String textForCell(ViewerType viewerType, int viewer, Domain dom, int cell) {
        // Stays null unless the domain implements ToolTipGenerator.
        String textForCell = null;
        if (dom instanceof ToolTipGenerator) {
            textForCell = ((ToolTipGenerator) dom).textForCell(viewerType, viewer, cell);
        }
        return textForCell;
    }

    @Override
    public BufferedImage renderOver(ViewerType viewerType, int viewer, Color[] colours, double[] cellValues, boolean isFlip) {
        BufferedImage bi = new BufferedImage(background.getWidth(), background.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = bi.createGraphics();
        drawBackground(g2d, isFlip);
        // The loop stops at the shorter of the value array and the position list.
        for(int cell = 0; cell < cellValues.length && cell < posns.size(); ++cell) {
            XYZ posn = posAfterFlip(cell, isFlip);
            if (posn != null && cellValues[cell] != 0) {
                g2d.setColor(colours[cell]);
                double r = Math.sqrt(cellValues[cell]) * cellSize;
                g2d.fill(new Ellipse2D.Double(posn.x - r / 2, posn.y - r / 2, r, r));
            }
        }
        // The Graphics2D was created here, so it is released before the image is returned.
        g2d.dispose();
        return bi;
    }
}
