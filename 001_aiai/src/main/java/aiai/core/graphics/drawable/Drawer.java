package aiai.core.graphics.drawable;

import aiai.core.domain.Controller;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;

/**
 * 
 * Drawing service - essentially it uses the drawable interfaces for the items to draw
 */
public interface Drawer
{
    /**
     * Paints the domain into g. When drawPieces is false, pieces are left out.
     */
    void render(
            ViewerType viewer,
            int playerToMove,
            Graphics2D g,
            Domain domain, 
            EnumSet<DisplayFlag> flags,
            boolean drawPieces,
            boolean limitTo50); 
    
    /**
     * Returns a new image built from parallel colour and value arrays.
     */
    BufferedImage renderOver(
            ViewerType viewer,
            int playerToMove,
            Color[] colours, 
            double[] values, 
            boolean limitTo50); 
    
    /**
     * Each row of actions describes one past action to draw.
     */
    void renderActionHistory(
            ViewerType viewer,
            int playerToMove,
            Domain domain, 
            int[][] actions,
            Graphics2D g,
            EnumSet<DisplayFlag> flags,
            boolean limitTo50);

    void renderAction(
            ViewerType viewer,
            int playerToMove,
            Graphics2D g,
            Domain domain,
            EnumSet<DisplayFlag> flags,
            int pieceId,
            ActionDisplayOption ado,
            boolean limitTo50);
    
    void renderActionsForPiece(
            ViewerType viewer,
            int playerToMove,
            Graphics2D g2d, 
            int locationInPaintCoords, 
            int cellSize, 
            Domain domain,
            EnumSet<DisplayFlag> flags,
            int limit,
            boolean limitTo50);
    
    /**
     * Size in pixels of one cell, used to place images.
     */
    int cellSize();

    /**
     * Builds the image shown while a piece on cellId is dragged, at the requested size.
     */
    ImageSet getDraggableImage(
            ViewerType viewer,
            int playerToMove, 
            Domain domain, 
            Controller controller,  
            int cellId, 
            int size, 
            int limit,
            boolean limitTo50);
    
    /**
     * Registers an image under key so that later get and containsKey calls find it.
     */
    void add(
            String key, 
            ImageSet drawable);
    
    /**
     * Returns the image registered under key by add.
     */
    ImageSet get(String key);
    
    BufferedImage background();
    
    boolean containsKey(String key);

    /**
     * Highlight the most recent move that has completed the turn.
     * 
     * @param viewer human / AI etc
     * @param playerToMove current player
     * @param game game object 
     * @param g2d  drawing buffer
     * @param flags drawing flags
     * @param aiAvatar controller 
     */
    void highlightLastMove(
            ViewerType viewer,
            int playerToMove,
            Domain game, 
            Graphics2D g2d,
            EnumSet<DisplayFlag> flags, 
            int aiAvatar,
            boolean limitTo50);

    /**
     * Highlight when players change turns. 
     * This sort of highlighting should be used if a move consists multiple actions
     * 
     * @param viewer human / AI etc
     * @param playerToMove current player
     * @param wrapper game wrapper 
     * @param g2d  drawing buffer
     * @param flags drawing flags
     */
    void highlightLastTurn(
            ViewerType viewer,
            int playerToMove,
            DomainWrapper wrapper, 
            Graphics2D g2d,
            EnumSet<DisplayFlag> flags, 
            boolean limitTo50);
    
    /**
     * Tells the painter to highlight all possible destinations for a moving checker 
     */
    void highlightDestinations(
            ViewerType viewer,
            int playerToMove,
            Domain game,
            Graphics2D g2d,
            int limit,
            boolean limitTo50);
    
    /**
     * Tells the painter simply to highlight the squares with pieces
     * to be moved.
     */
    void highlightMoves(
            ViewerType viewer,
            int playerToMove,
            Domain game,
            Graphics2D g2d,
            boolean limitTo50);


    /**
     * Check whether a game's behaviour has changed since the last time
     * we rendered.
     */
    boolean geometryHasChanged();

    /**
     * How to display various possible moves
     */
    static enum ActionDisplayOption
    {
        HEURISTIC_DELTA,
        HEURISTIC_ABSOLUTE,
        PRIORITY,
        NONE;
    }

    /**
     * Yes, this method shouldn't be part of rendering, but it's just too
     * convenient to reuse the logic of various AI tweaks so that we 
     * see this information in tooltips exactly as AI sees it!
     * @param viewer 
     * @param playerToMove 
     */
    String textForCell(
            ViewerType viewer,
            int playerToMove, 
            Domain domain,
            int cellId);

}
