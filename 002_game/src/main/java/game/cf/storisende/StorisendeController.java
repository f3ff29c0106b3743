/*
 * Maps screen coordinates to board cells and turns a press and release pair into the notations of
 * the matching actions. It caches the cell centres from every board skin of the game, together
 * with the smallest cell size, and rebuilds that cache whenever the game's zoom flag differs from
 * the one last seen. closestCell picks the nearest centre within one cell size and returns several
 * candidates only when stacked cells with z above zero lie close to it. clickActions accepts a
 * click only when each end resolves to a single cell.
 */
package game.cf.storisende;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Controller;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.XYZ;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.Skin;
import aiai.core.world.board.BoardSkin;

import java.util.ArrayList;
import java.util.List;

public class StorisendeController implements Controller
{
	/**
	 * A position's index in this list is the cell number that closestCell returns and that
	 * clickActions compares with an action's from and to cells.
	 */
	protected final List<XYZ> posns = new ArrayList<>();
	/**
	 * Starts as the constructor width and can only shrink, through the min in forceReset; its
	 * square is the pick radius in closestCell.
	 */
	protected int cellSize;
	private static final boolean DEBUG=false;
	public boolean isZoom = false;

	public StorisendeController(final Game game,final int width,final int height)
	{
		this.cellSize = width;
		forceReset(game);
	}
	
	/**
	 * Callers cast the domain to Storisende, so any other domain type fails with a
	 * ClassCastException.
	 */
	private void resetIfDirty(Storisende game)
	{
		if (isZoom==game.isZoom)
			return;
		this.forceReset(game);
		isZoom = game.isZoom;
	}

	/**
	 * A board skin with null positions adds nothing and leaves cellSize unchanged.
	 */
	void forceReset(Game game)
	{
		posns.clear();
		final List<Skin> skins = game.skins();
		for(final Skin s : skins)
		{
			if(s instanceof BoardSkin bs)
			{
				final List<XYZ> positions = bs.getPositions();
				if(positions != null)
				{
					posns.addAll(positions);
					cellSize = Math.min(cellSize,bs.getCellSize());
				}
			}
		}
	}

	/**
	 * With cellSize 40 the radius is 1600, so a centre 30 px away (900) is picked, but one exactly
	 * 40 px away (1600) is not, because the test is strict.
	 */
	public int[] closestCell(final Domain dom,final int x,final int y,final boolean isPress)
	{
		if (x<0 || y<0)
			return null;
		resetIfDirty((Storisende)dom);
		int bestChoice=-1;
		final int rangeSqrd = cellSize*cellSize;
		int minDistSqrd=rangeSqrd;
		int p;
		for(p = 0; p < posns.size(); p++)
		{
			final XYZ pt = posns.get(p);
			if(pt != null)
			{
				final int dx = pt.x - x;
				final int dy = pt.y - y;
				final int distSqrd = dx * dx + dy * dy;
				if(distSqrd < minDistSqrd)
				{
					minDistSqrd = distSqrd;
					bestChoice = p;
				}
			}
		}
		// Tolerance beyond the closest distance within which stacked cells are also offered
		final int choiceRangeSqrd = 25;
		final List<Integer> choices = new ArrayList<>();
		int maxLevel = 0;
		for(p = 0; p<posns.size();p++)
		{
			final XYZ pt = posns.get(p);
			if (pt != null)
			{
				final int dx = pt.x - x;
				final int dy = pt.y - y;
				final int distSqrd = dx*dx+dy*dy;
				// The tolerance is added to the squared distance, so with the nearest centre at
				// 900, others up to 925 (about 30.4 px) also qualify; the best cell always
				// qualifies itself.
				if (distSqrd <= minDistSqrd+choiceRangeSqrd) 
				{
					choices.add(p);
					if (pt.z>0)
						maxLevel=pt.z;
				}
			}
		}
		// bestChoice stays -1 when no centre lies inside the radius, including when posns is
		// empty.
		if (bestChoice<0 || choices.size()==0)
			return null;
		if (choices.size()==1)
		{
			return new int[]{bestChoice};
		}
		
		// On a flat board ties go to the lowest index, because the first loop uses a strict
		// less-than.
		if (maxLevel==0)
		{
			return new int[]{bestChoice};
		}
		int[] result = new int[choices.size()];
		for (int i=0; i<choices.size(); i++) result[i]=choices.get(i); 
		return result;
	}

	/**
	 * Returns null when either end misses or is ambiguous, or when action generation throws;
	 * returns an empty array when no action matches.
	 */
	@SuppressWarnings("unused")
	public String[] clickActions(Drawer drawer, Domain dom, int downX, int downY, int upX, int upY, int lastUpX, int lastUpY, boolean isFlip)
	{
		resetIfDirty((Storisende)dom);
		final int[] cellUp = closestCell(dom,upX,upY,false);
		if (cellUp==null || cellUp.length>1)
		{
			return null;
		}
		final int[] cellDown = closestCell(dom,downX,downY,true);
		if (cellDown==null || cellDown.length>1)
		{
			return null;
		}
		List<? extends ActionInstance> allMoves = null;
		try {
			allMoves = dom.generateActions();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		final List<ActionInstance> actions = new ArrayList<>();
		for (final ActionInstance ai : allMoves)
		{
			// Ordinary moves must run from the press cell to the release cell; actions with no
			// source cell (-1) match only when press and release land on the same cell.
			if (ai.fromCell(dom)==cellDown[0] && ai.toCell(dom)==cellUp[0])
				actions.add(ai);
			else if (ai.fromCell(dom)==-1 && ai.toCell(dom)==cellUp[0] && ai.toCell(dom)==cellDown[0])
				actions.add(ai);
		}
		final String[] prompts = new String[actions.size()];
		for (int i = 0; i<actions.size(); i++)
		{
			final ActionInstance ai = actions.get(i);
			prompts[i] = ai.notation(dom);
		}
		return prompts;
	}
}
