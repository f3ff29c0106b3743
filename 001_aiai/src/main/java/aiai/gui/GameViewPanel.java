/*
 * Shows one game position from a DomainWrapper in a Swing panel, lets callers step back and forth
 * through its move list, and paints it over a cached background image. Each loadGame variant sets
 * the wrapper, moveList, moveCount, outcome text and display flags, then asks for a repaint. The
 * navigation methods change moveCount and have the wrapper play forward that many entries of
 * moveList. paintComponent rebuilds the background through prepareGraphics when redrawGraphics is
 * set, the image is missing or the size changed, then calls drawState on top. drawState uses the
 * drawer that prepareGraphics created, so prepareGraphics must run first.
 */
package aiai.gui;

import aiai.Context;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.EnumSet;

import javax.swing.JPanel;

public class GameViewPanel extends JPanel
{

	/**
	 * paintComponent and prepareGraphics draw nothing while either side of the panel is under 100
	 * pixels.
	 */
	private static final int MIN_DIMENSION = 100;
	private static final long serialVersionUID = -1893714857076634383L;
    /**
     * Set by the loaders and forceRedraw, cleared by paintComponent once the background is
     * rebuilt; while true, the paint loop keeps rebuilding and redrawing.
     */
    public boolean redrawGraphics = true;
    /**
     * Size that paintComponent last built the background for, compared with the live size to
     * detect a resize.
     */
    protected int width = 0;
    protected int height = 0;
    protected java.awt.image.BufferedImage imgBackground = null;
    /**
     * Drawn over the rendered state in drawState whenever it is non-null.
     */
    protected java.awt.image.BufferedImage imgBase = null;
    protected DomainWrapper wrapper = null;
    String[] moveList;
    /**
     * Number of moves currently played on the board, from 0 up to moveList.length.
     */
    int moveCount;
    /**
     * Status text drawn across the top when showGameState is true: a terminal description, a move
     * annotation, or "<summary>to move".
     */
    String outcome;
    private final boolean showGameState;
    /**
     * Copy of the domain taken before the last move is applied, so history and the highlighted
     * action are drawn against the position in which that move was made.
     */
    Domain movementDomain = null;
    /**
     * Index of the action to highlight in movementDomain; -1 turns the highlight off.
     */
    int actionIndex = -1;
    Drawer drawer;
    EnumSet<DisplayFlag> displayFlags;
    /**
     * Size and domain name the current drawer was built for; a change in any of them makes
     * prepareGraphics build a new drawer.
     */
    int lastW = -1, lastH = -1;
    String lastDom = "";
    public boolean moveNumbers = false;
    final Drawer.ActionDisplayOption option;

    public GameViewPanel(int width, int height, boolean showMove, Drawer.ActionDisplayOption option, EnumSet<DisplayFlag> displayFlags)
    {
    	showGameState = showMove;
    	this.displayFlags = displayFlags;
    	
    	this.option = option;
    	Dimension dim;

    	// Both sizes must be given to use them; if either is -1, the panel takes the size of the
    	// "domainView" panel from Context, so (600, -1) also falls back to that panel.
    	if (width != -1 && height != -1)
    	{
    		dim = new Dimension(width, height);
    	}
    	else
    	{
    		JPanel frame = (JPanel) Context.get("domainView");
    		dim = new Dimension(frame.getWidth(), frame.getHeight());
    	}
    	this.width = dim.width;
        this.height = dim.height;
        // Minimum, preferred and maximum are all set to the same size, so layout managers keep the
        // panel at exactly this size.
        setMinimumSize(dim);
        setPreferredSize(dim);
        setMaximumSize(dim);
    }

    public GameViewPanel(int width, int height, boolean showMove, boolean useGameSettings, Drawer.ActionDisplayOption option)
    {
    	// With useGameSettings the flags come from the game's settings read through Context;
    	// otherwise the uncluttered flag set is used.
    	this(width, height, showMove, option, 
    			(useGameSettings) ? 
    					DisplayFlag.flagsFromMgl(Context.get(DisplayFlag.mglKeys())) :
    						DisplayFlag.uncluttered());
    }
    public GameViewPanel(boolean showMove, boolean useGameSettings, Drawer.ActionDisplayOption option)
    {
    	this(-1, -1, showMove, option, 
    			(useGameSettings) ? 
    					DisplayFlag.flagsFromMgl(Context.get(DisplayFlag.mglKeys())) :
    						DisplayFlag.uncluttered());
    }
    public GameViewPanel(boolean showMove, Drawer.ActionDisplayOption option, EnumSet<DisplayFlag> displayFlags)
    {
    	this(-1, -1, showMove, option, displayFlags);
    }
  

    /**
     * Loads a game from a file. The display flags then come from the loaded domain, replacing
     * those given to the constructor; any exception is only printed, which can leave the fields
     * partly updated.
     */
    public void loadGame(String fileName)
    {
        try
        {
            this.wrapper = DomainWrapper.defaultForTesting(fileName);
            moveList = this.wrapper.movesSoFar();
            moveCount = moveList.length;
            outcome = (wrapper.isTerminal()) ? wrapper.stateDescription() : (wrapper.summary() + "to move");
            redrawGraphics = true;
            displayFlags = DomainUtils.displayFlags(wrapper);
            repaint();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows dw with lastMove applied and highlighted. The panel works on dw.deepCopy(), so
     * lastMove is applied to that copy. actionIndex and movementDomain are taken before the move
     * is applied, because the action must be found in the position where it was played.
     */
    public void loadGame(DomainWrapper dw, String lastMove)
    {
    	try
        {
    		this.wrapper = dw.deepCopy();
    		this.displayFlags = DomainUtils.displayFlags(wrapper);
    		
    		this.actionIndex = DomainUtils.actionIndex(wrapper.domain(), lastMove);
    		this.movementDomain = wrapper.domain().deepCopy();
    		
    		if (lastMove != null) wrapper.applyAction(lastMove);
    		
      		moveList = wrapper.movesSoFar();
            moveCount = moveList.length;

            if (wrapper.isTerminal())
            {
                outcome = wrapper.stateDescription();
            }
            
            else
            {
                String[] annotation = wrapper.annotation();
                // If the move just played has a non-empty annotation, that becomes the status
                // text. For example, with 3 moves and annotation[2] = "check", outcome is "check".
                if (moveList.length > 0 && annotation[moveList.length-1] != null && annotation[moveList.length-1].length() > 0)
                {
                    outcome = annotation[moveList.length-1];
                }
                else
                {
                    outcome = wrapper.summary() + "to move";
                }
            }
            
    		
    		redrawGraphics = true;
            repaint();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Rebuilds the position by replaying dw's moves on a clean copy and shows it with no
     * highlighted action. forceRedraw(true) also drops the cached background.
     */
    public void loadGame(DomainWrapper dw)
    {
    	try
        {
    		
    		this.wrapper = DomainWrapper.cleanCopy(dw);
    		this.displayFlags = DomainUtils.displayFlags(wrapper);

    		String[] movesSoFar = dw.movesSoFar();
    		this.wrapper.playForward(movesSoFar, movesSoFar.length);
    		
    		this.actionIndex = -1;
    		this.movementDomain = wrapper.domain().deepCopy();
    		
      		moveList = wrapper.movesSoFar();
            moveCount = moveList.length;

            if (wrapper.isTerminal())
            {
                outcome = wrapper.stateDescription();
            }
            
            else
            {
                String[] annotation = wrapper.annotation();
                if (movesSoFar.length > 0 && annotation[movesSoFar.length-1] != null && annotation[movesSoFar.length-1].length() > 0)
                {
                    outcome = annotation[movesSoFar.length-1];
                }
                else
                {
                    outcome = wrapper.summary() + "to move";
                }
            }
            
    		
    		forceRedraw(true);
            repaint();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Replays the given action indices on a clean copy of dw and leaves the status text empty; on
     * failure the moves are printed to help reproduce it.
     */
    public void loadGame(DomainWrapper dw, int[] moves)
    {
        try
        {
    		this.wrapper = DomainWrapper.cleanCopy(dw);
    		this.displayFlags = DomainUtils.displayFlags(wrapper);
    		this.wrapper.playForward(moves, moves.length);
    		moveList = this.wrapper.movesSoFar();
            moveCount = moveList.length;
            outcome = "";
            redrawGraphics = true;
            repaint();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("moves: " + Arrays.toString(moves));
        }
    }

    /**
     * Steps back one move and returns the new count. At 0 it returns at once without replaying.
     * repaint does not set redrawGraphics, so the cached background is kept and drawState renders
     * the new position over it.
     */
    public int up()
    {
        try {
            if (moveCount == 0) return moveCount;
            moveCount--;
            wrapper.playForward(moveList, moveCount);
            repaint();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return moveCount;
    }
    /**
     * Steps forward one move; at the end of the list it returns the count unchanged without
     * replaying.
     */
    public int down()
    {
        try {
            if (moveCount == moveList.length) return moveCount;
            moveCount++;
            wrapper.playForward(moveList, moveCount);
            repaint();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return moveCount;
    }
    public int start()
    {
        try {
            if (moveCount == 0) return moveCount;
            moveCount = 0;
            wrapper.playForward(moveList, moveCount);
            repaint();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return moveCount;
    }
    public int end()
    {
        try {
            // Also returns early while no game is loaded (moveList is null), so the count stays 0.
            if (moveList == null || moveCount == moveList.length) return moveCount;
            moveCount = moveList.length;
            wrapper.playForward(moveList, moveCount);
            repaint();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return moveCount;
    }
    /**
     * Jumps straight to newIndex, which is passed to playForward as given. An unchanged index
     * skips both the replay and the repaint.
     */
    public int setIndex(int newIndex)
    {
        try {
            if (moveCount == newIndex) return moveCount;
            moveCount = newIndex;
            wrapper.playForward(moveList, moveCount);
            repaint();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return moveCount;
    }

    /**
     * Renders the board into a new background image at the panel's current size and keeps the
     * drawer for drawState.
     */
    public void prepareGraphics()
    {
    	if (wrapper == null) return;
        int w = this.getWidth();
        int h = this.getHeight();
        if (w < GameViewPanel.MIN_DIMENSION || h < GameViewPanel.MIN_DIMENSION) return;
        Domain dom = wrapper.domain();
        int tryCount = 0;
        Graphics2D g2d = null;
        do
        {
			// The drawer is rebuilt only when a redraw is requested, there is no image yet, or the
			// size or domain name changed; the image itself is new on every pass.
			if (redrawGraphics || imgBackground == null || w != lastW || h != lastH || !lastDom.equals(dom.name()))
			{
				drawer = dom.getDrawer(w, h, displayFlags);
				lastW = w;
				lastH = h;
				lastDom = dom.name();
			}
	
			imgBackground = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
	
	        g2d = (Graphics2D) imgBackground.getGraphics();

	        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			
	        try
	        {
	    	    drawer.render(PlayerPositionManager.viewerType(dom.getOwner()), dom.getOwner(), g2d, dom, displayFlags, false, true);
	        }
	        catch (IllegalArgumentException e)
	        {
	        	// A first IllegalArgumentException nulls the image, so the loop repeats and the
	        	// condition above builds a new drawer; a second failure is rethrown to the caller.
	        	if (++tryCount >= 2)
	        	{
	        		throw e;
	        	}
	        	else
	        	{	// retry once with a freshly created drawer
	        		imgBackground = null; 
	        	}
	        }
        } 
        while(imgBackground == null);
        
        try
        {
        	if (moveNumbers)
        	{
        		// Move numbers on the background use the current domain, while drawState draws
        		// them against movementDomain. Errors here are only printed, so the board still
        		// shows.
        		drawer.renderActionHistory(PlayerPositionManager.viewerType(dom.getOwner()), dom.getOwner(), dom, wrapper.keyCellHistory(), g2d, displayFlags, false);
        	}
        }
        catch (Exception e){ e.printStackTrace(); };
    }

    @Override
    public void paintComponent(Graphics g)
    {
    	if (wrapper == null) return;
    	if (getWidth() < GameViewPanel.MIN_DIMENSION || getHeight() < GameViewPanel.MIN_DIMENSION) return;
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        int tryCount = 0;
        do
        {
			// Rebuilds the background on request, when it is missing, or when the panel was
			// resized since the last rebuild.
			if (redrawGraphics || imgBackground == null || this.width != getWidth() || this.height != getHeight())
			{
				this.width = getWidth();
				this.height = getHeight();
	            prepareGraphics();
	            redrawGraphics = false;
			}
	        g2d.drawImage(imgBackground, 0, 0, null);
			try
	        {
				drawState(g2d);
	        }
	        catch (IllegalArgumentException e)
	        {
	        	// The first IllegalArgumentException from drawState sets redrawGraphics, so the
	        	// loop rebuilds the background and draws again; a second one propagates. The loop
	        	// ends as soon as a pass leaves the flag false.
	        	if (++tryCount >= 2)
	        	{
	        		throw e;
	        	}
	        	else
	        	{	// retry once after rebuilding the background
	        		this.redrawGraphics = true;
	        	}
	        }
        }
        while(this.redrawGraphics);     
        if (showGameState)
        {
            g2d.setFont(new Font("Arial", Font.PLAIN, 36));
            FontMetrics fm = g2d.getFontMetrics();

            g2d.setColor(Color.BLACK);
            Rectangle2D rect = fm.getStringBounds(outcome, g2d);
            // Centers the text horizontally and uses its height as the baseline. On an
            // 800-pixel-wide panel with text 200 pixels wide, it is drawn at x = 300.
            g2d.drawString(outcome, (int)(getWidth()-rect.getWidth())/2, (int)rect.getHeight());
            System.out.println("Writing text " + outcome + " at (" + (int)(getWidth()-rect.getWidth())/2+ "," + rect.getHeight() + ")");
        }
    }

    /**
     * Draws the state over the background: the board, then the optional overlay, move numbers and
     * highlighted action. Only a failure in the first render reaches paintComponent's retry;
     * errors in the later steps are printed and drawing goes on.
     */
    void drawState(Graphics2D g2d)
    {
    	if (wrapper == null) return;
        Domain dom = wrapper.domain();
    	drawer.render(PlayerPositionManager.viewerType(dom.getOwner()), dom.getOwner(), g2d, dom, displayFlags, false, true);
		if (imgBase != null)
        {
            System.out.println("Applying overlay image...");
            g2d.drawImage(imgBase, 0, 0, null);
        }
		
		try
        {
			if (moveNumbers)
			{
				drawer.renderActionHistory(PlayerPositionManager.viewerType(dom.getOwner()), dom.getOwner(), movementDomain, wrapper.keyCellHistory(), g2d, displayFlags, false);
			}

			if (actionIndex >= 0)
	        {
				drawer.renderAction(PlayerPositionManager.viewerType(dom.getOwner()), dom.getOwner(), g2d, this.movementDomain, this.displayFlags, this.actionIndex, this.option, false);
	        }
        }
        catch (Exception e){ e.printStackTrace(); };
		
    }


    /**
     * Returns deepCopy of the wrapper's current domain; a game must be loaded first.
     */
    public Domain domainCopy()
    {
        return wrapper.domain().deepCopy();
    }
    
    /**
     * Only marks the view for rebuilding on the next paint and does not repaint itself, so callers
     * repaint afterwards, as loadGame(dw) does.
     */
    public void forceRedraw(boolean redrawBackground)
    {
    	redrawGraphics = true;
    	if (redrawBackground) imgBackground = null;
    }
}
