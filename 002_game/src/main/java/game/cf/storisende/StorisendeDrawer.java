/*
 * Draws Storisende boards and rebuilds every cached image and position when the game's zoom flag
 * changes. Each rendering entry point first calls reset with the domain cast to Storisende and
 * then hands off to AbstractGameDrawer, so the inherited drawing always uses graphics built for
 * the current zoom. forceReset renders the board skins first at the drawer's width and height,
 * which sets cellSize and the background. It then renders every other skin into a square of
 * cellSize. geometryHasChanged always answers true.
 */
package game.cf.storisende;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Controller;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.AbstractGameDrawer;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.world.board.BoardSkin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorisendeDrawer extends AbstractGameDrawer
{
	
	/**
	 * The zoom state the cached graphics were built for; it starts false, so the first render of a
	 * zoomed game rebuilds them.
	 */
	public boolean isZoom = false;
    
    public StorisendeDrawer(final Game game,final int w,final int h,final EnumSet<DisplayFlag> displayFlags)
    {
        super(game,w,h,displayFlags);
    }
	
	/**
	 * Does nothing while the zoom matches; otherwise rebuilds, then records the new state so the
	 * next call skips the rebuild.
	 */
	private void reset(Storisende game)
	{
		if (isZoom==game.isZoom)
			return;
		this.forceReset(game);
		isZoom = game.isZoom;
	}

    /**
     * Board skins must run before the others, because the cellSize they produce sizes the piece
     * images in the second loop.
     */
    public void forceReset(final Game game)
    {
        posns.clear();
        imageSets.clear();
        final List<Skin> skins = game.skins();
        // This map is local, so the board skins' images never reach imageSets; only the entry
        // under "background" is kept.
        final Map<String, ImageSet> bgImageSets = new HashMap<>();
        for(final Skin s : skins)
            if(s instanceof BoardSkin)
            {
                final long start = System.currentTimeMillis();
                final BoardSkin bs = (BoardSkin)s;
                // Each board skin overwrites cellSize, so with several board skins the last one's
                // result is kept, capped at the drawer width.
                cellSize = Math.min(width,s.createGraphics(game.topology(),width,height,bgImageSets,-1,displayFlags));
                posns.addAll(bs.getPositions());
                System.out.println("Rendered boardSkin in "+(System.currentTimeMillis()-start)+"ms");
            }
        // Requires some board skin to have stored a "background" entry; otherwise get returns null
        // and this line throws a NullPointerException.
        background = bgImageSets.get("background").getImage();
        for(final Skin s : skins)
            if(!(s instanceof BoardSkin))
            {
                final long start = System.currentTimeMillis();
                // Piece skins write into imageSets, which was cleared above, so images from the
                // previous zoom level do not survive.
                s.createGraphics(game.topology(),cellSize,cellSize,imageSets,game.numAgents(),displayFlags);
                System.out.println("Rendered "+s.getClass().getSimpleName()+":"+s.toString()+" in "+(System.currentTimeMillis()-start)+"ms");
            }
    }
    
    public void render(ViewerType viewerType,final int viewer,final Graphics2D g2d,final Domain domain,final EnumSet<DisplayFlag> flags,final boolean isFlip,final boolean includeBackground)
    {
    	reset((Storisende)domain);
		super.render(viewerType,viewer,g2d,domain,flags,isFlip,includeBackground);
    }
    
    public void renderActionHistory(ViewerType viewerType, int viewer, final Domain dom,final int[][] positionHistory, final Graphics2D g2d,final EnumSet<DisplayFlag> flags,final boolean isFlip)
	{
		reset((Storisende)dom);
		super.renderActionHistory(viewerType, viewer, dom, positionHistory, g2d, flags, isFlip);
	}

    public void highlightLastMove(ViewerType viewerType, int viewer, final Domain dom,final Graphics2D g2d,final EnumSet<DisplayFlag> flags,final int moveId,final boolean isFlip)
    {
    	reset((Storisende)dom);
		super.highlightLastMove(viewerType, viewer, dom, g2d, flags, moveId, isFlip);
    }

    protected void renderOneAction(ViewerType viewerType, int viewer, final Graphics2D g2d,final Domain dom,final ActionInstance ai,final boolean isFlip)
    {
    	reset((Storisende)dom);
		super.renderOneAction(viewerType, viewer, g2d, dom, ai, isFlip);
    }
    
    public void renderAction(ViewerType viewerType, int viewer, final Graphics2D g2d,final Domain dom,final EnumSet<DisplayFlag> flags,final int n,final Drawer.ActionDisplayOption option,final boolean isFlip)
    {
    	reset((Storisende)dom);
		super.renderAction(viewerType, viewer, g2d, dom, flags, n, option, isFlip);
    }

    /**
     * Covers the w by h area with black at alpha 200, then draws each action that starts at cell
     * from; any exception is printed and leaves whatever was drawn up to that point.
     */
    @SuppressWarnings("unused")
	public void renderActionsForPiece(ViewerType viewerType, int viewer, final Graphics2D g2d,final int w,final int h,final Domain dom,final EnumSet<DisplayFlag> flags,final int from,final boolean isFlip)
	{
    	reset((Storisende)dom);
		try
		{
	    	// Darken the background
	        g2d.setColor(new Color(0,0,0,200));
	        g2d.fillRect(0,0,w,h);
			final List<? extends ActionInstance> actions = dom.generateActions();
			for(int i=0;i<actions.size();i++)
			{
				if (actions.get(i).fromCell(dom)==from)
				{
					final Domain domCopy = dom.deepCopy();
					domCopy.applyNthAction(i);
					// The action is passed by its index i in the generated list, so it must come
					// from the same generateActions order that renderAction sees.
					renderAction(viewerType, viewer, g2d, dom, flags, i, Drawer.ActionDisplayOption.NONE, isFlip);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public ImageSet getDraggableImage(ViewerType viewerType, int viewer, Domain domain, Controller controller, int cell, int clickX, int clickY, final boolean isFlip)
	{
		reset((Storisende)domain);
		return super.getDraggableImage(viewerType, viewer, domain, controller, cell, clickX, clickY, isFlip);
	}

	public void highlightDestinations(ViewerType viewerType, int viewer, final Domain dom,final Graphics2D g2d,final int from,final boolean isFlip)
    {
    	reset((Storisende)dom);
		super.highlightDestinations(viewerType, viewer, dom, g2d, from, isFlip);
    }

	public void highlightMoves(ViewerType viewerType, int viewer, final Domain dom,final Graphics2D g2d, final boolean isFlip)
	{
		reset((Storisende)dom);
		super.highlightMoves(viewerType, viewer, dom, g2d, isFlip);
	}

	public boolean geometryHasChanged() 
    {
        return true;
    }
}
