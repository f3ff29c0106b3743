package game.hypergrid;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.XYZ;
import aiai.core.graphics.drawable.Drawer;

import game.GameController;

import java.util.List;

/**
 * Controller - for identifying feature pieces in stack, and selecting desired action
 *
 */
public class FeatureController extends GameController
{
	/**
	 * @param game1 The game.
	 * @param width Panel/image width.
	 * @param height Panel/image height
	 */
	public FeatureController(final Game game1, final int width, final int height)
	{
		super(game1,width,height);
	}

	@Override
	public String[] clickActions(final Drawer drawer, final Domain dom,
			final int downX, final int downY, final int upX, final int upY,
			final int lastUpX, final int lastUpY, final boolean isFlip)
	{
		final int[] cellUp = closestCell(dom,upX,upY,false);
		String[] prompts = null;
		
		// The first cell hit is taken as the click's cell when mapping click height to a stack
		// level.
		if(cellUp != null && !(cellUp.length==1 && cellUp[0]==-1))
		{
			final int[] cellDown = closestCell(dom,downX,downY,true);
			final int[] cellLastUp = closestCell(dom,lastUpX,lastUpY,false);
			final List<? extends ActionInstance> allMoves = dom.generateActions();
			
			// From/to-match
			List<ActionInstance> actions = filterActions(dom,allMoves,null,cellUp);
			if(actions.size() > 1)
			{
				// Prefer a unique drag match, then a unique click-click match,
				// then any drag or click-click matches.
				final List<ActionInstance> dragActions = filterActions(dom,actions,cellDown,null);
				final List<ActionInstance> clickClickActions = filterActions(dom,actions,cellLastUp,null);
				
				if(dragActions.size() == 1) 
				{
					actions = dragActions;
				}
				else if(clickClickActions.size() == 1)
				{
					actions = clickClickActions;
				}
				else if(dragActions.size()>1) 
				{
					actions = dragActions;
				}
				else if(clickClickActions.size()>1)
				{
					actions = clickClickActions;
				}
			}
			
			// A single match needs no level test; none returns an empty array, not null.
			if (actions.size() == 1)
				return new String[] {actions.get(0).notation(dom)};
			else if (actions.size() == 0)
				return new String [0];
			// else we have 2+ options, use level to disambiguate
			final Hypergrid game1 = (Hypergrid) dom;
			
			final XYZ pt = posns.get(cellUp[0]);
			
			// Map the click height within the cell to a level in the stack
			final int w = cellSize - 4;
			
			for (ActionInstance ai : actions)
			{
				if ((ai instanceof HypergridAction) && (((HypergridAction)ai).level() >= 0))
				{
					final int cell = ((HypergridAction)ai).trueFrom();
					final int ht = game1.boardHeight(cell);
					
					// hh is the cap height and h the per-level height, with at least 10 and 9
					// divisions so short stacks draw at a fixed scale. E.g. w=96, ht=3: hh=9, h=9.
					final int hh = w / Math.max(ht + 1, 10);
					final int h = (w - hh) / Math.max(ht, 9);
					// dy is the click offset from the cell's top edge.
					final int dy = upY - pt.y + cellSize/2;
					
					// Levels count up from the bottom: a click near the base yields ht-1 minus the
					// number of level bands below it.
					final int lvl = (ht-1) - (w-dy)/h;
					
					System.out.println("Testing click at abs:"+upY+", rel="+dy+", calLevel="+lvl+" stackHt="+ht+", cellSize="+w+", caps="+hh+", size="+h);

					if (((HypergridAction)ai).level() == lvl)
						return new String[] {ai.notation(dom)};
				}
			}
			
			// When no level matches, all candidates are prompted.
			prompts = new String[actions.size()];
			for(int i = 0; i < actions.size(); i++) 
			{
				prompts[i] = actions.get(i).notation(dom);
			}
		}
		
		return prompts;
	}
	
}
