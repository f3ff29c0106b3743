package game.hoembla.iriri;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.XYZ;
import aiai.core.graphics.drawable.Drawer;

import game.GameController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Controller
 *
 */
public class IririGameController extends GameController
{
	/**
	 * @param game1 The game.
	 * @param width Panel/image width.
	 * @param height Panel/image height
	 */
	public IririGameController(final Game game1, final int width, final int height)
	{
		super(game1,width,height);
	}


	/**
	 * Returns every legal cell within one cell size of the point, not just the nearest, so stacked
	 * or overlapping cells all become candidates; null for negative coordinates.
	 */
	@Override
	public int[] closestCell(final Domain dom, final int x, final int y,
			final boolean isPress)
	{
		int[] result = null;

		if(x>=0 && y>=0)
		{
			// Comparing squared distances avoids a square root; a cell exactly cellSize away still
			// counts.
			final int rangeSqrd = cellSize * cellSize;

			// Brute force search for all cells within one cell size of the point
			final List<Integer> choices = new ArrayList<>();
			for(int p = 0; p < posns.size(); p++) 
			{
				final XYZ pt = posns.get(p);
				// Positions may hold null gaps; skipping them keeps indices aligned with cell
				// numbers.
				if(pt != null)
				{
					final int dx = pt.x - x;
					final int dy = pt.y - y;
					final int distSqrd = dx*dx + dy*dy;
	
					if(distSqrd <= rangeSqrd)
					{
						choices.add(p);
					}
				}
			}
			result = new int[choices.size()];
			for(int i = 0; i < choices.size(); i++)
			{
				result[i] = choices.get(i);
			}
			// Filtering happens after the search, so the result can be empty even when cells were
			// in range.
			result = stripIllegal(dom,result);
		}

		return result;
	}


	@Override
	public String[] clickActions(final Drawer drawer, final Domain dom,
			final int downX, final int downY, final int upX, final int upY,
			final int lastUpX, final int lastUpY, final boolean isFlip)
	{
		final int[] cellUp = closestCell(dom,upX,upY,false);
		String[] prompts = null;

		// A single -1 means no cell was hit, so no prompts are offered and null is returned.
		if(cellUp != null && !(cellUp.length==1 && cellUp[0]==-1))
		{
			// Try to discriminate between different moves between the same cells
			final int[] cellDown = closestCell(dom,downX,downY,true);
			final int[] cellLastUp = closestCell(dom,lastUpX,lastUpY,false);
			final List<? extends ActionInstance> allMoves = dom.generateActions();
			// Only moves ending at the released cell are kept first; the press and previous
			// release then break ties.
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

			// If no tie-break list narrows the choice, every move ending at the released cell is
			// prompted.
			prompts = new String[actions.size()];
			for(int i = 0; i < actions.size(); i++)
			{
				prompts[i] = actions.get(i).notation(dom);
			}
		}

		return prompts;
	}


//-------------------------------------------------------------------------

	/**
	 * Remove any 'From' cells that indicate an illegal first click,
	 * based on game rules
	 * @param dom 		The game.
	 * @param cells 	Clicked cells
	 * @return Filtered cell array.
	 */
	private static int[] stripIllegal(final Domain dom, final int[] cells)
	{
		if(cells==null)
		{
			return null;
		}
		else
		{
			// Sized for the worst case, then trimmed to the kept count by copyOf.
			final int[] result = new int[cells.length];
			int pos = 0;

			for(final int cell: cells)
			{
				if(legalFrom(dom,cell))
				{
					result[pos++] = cell;
				}
			}

			return Arrays.copyOf(result,pos);
		}
	}

	/**
	 * @param dom 		The game.
	 * @param fromCell  Cell we selected.
	 * @return if this 'from' cell is legal, based on game rules.
	 */
	private static boolean legalFrom(final Domain dom, final int fromCell)
	{
		IririGame game1 = (IririGame) dom;

		// Cell numbers below the topology's count are board cells and always pass; higher numbers
		// must match a hand or dictionary cell.
		if(fromCell < game1.topology().cellCount())
			return true;

		// Hand cells
		for(int hpos = 0; hpos < 3; hpos++)
		{
			if(fromCell == game1.getHandCell(hpos))
				return true;
		}

		// Dictionary cells
		for(int d = 0; d < game1.refillDictionary.length; d++)
		{
			if(game1.getDictionaryCell(d)==fromCell)
				return true;
		}

		// If we get here, fromCell is illegal.
		return false;
	}


//-------------------------------------------------------------------------

}
