/*
 * Describes a Fanorona capture by withdrawal: the stone on cell steps one cell in dirn, and
 * Fanorona.applyAction then clears the opponent line on the opposite side. The destination is
 * looked up from the resolver's topology on each call, so the resolver must be a Fanorona.
 */
package game.trad.fanorona;

import aiai.core.action.ActionDisplayStyle;
import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.world.topology.Topology;

public class BackwardCapture implements ActionInstance
{
	final int cell;
	final int dirn;
	
	/**
	 * The value Fanorona.applyAction matches to choose its withdrawal branch.
	 */
	public static final int IDX = 2;
	
	public BackwardCapture(final int cell, final int dirn)
	{
		this.cell = cell;
		this.dirn = dirn;
	}
	
	@Override
	public <T extends Domain> boolean isKeyCell(final T resolver,final int test)
	{
		// Only the origin and the landing cell count as key cells; captured stones do not.
		if (test != fromCell(resolver) && test != toCell(resolver))
			return false;
		return true;
	}
	
	@Override
	public <T extends Domain> boolean isKeyCode(T resolver, int code)
	{
		return false;
	}
	
	@Override
	public <T extends Domain> int fromCell(T resolver)
	{
		return this.cell;
	}
	
	@Override
	public <T extends Domain> int toCell(final T resolver)
	{
		// Fanorona creates this action only where that neighbour exists, so the result is a real
		// cell.
		final Topology t = ((Fanorona) resolver).topology();
		return t.adjacencies()[this.cell][this.dirn];
	}
	
	@Override
	public <T extends Domain> int[] keyCells(T resolver)
	{
		return new int[] {fromCell(resolver),toCell(resolver)};
	}
	
	@Override
	public <T extends Domain> long relativeHash(final T resolver)
	{
		return 0;
	}
	
	@Override
	public <T extends Domain> String notation(T resolver)
	{
		Topology t = ((Fanorona) resolver).topology();
		// Formatted as "x" followed by the origin and destination descriptions joined by "-".
		return 	"x"+t.cellToDescription(this.cell)+
				"-"+t.cellToDescription(toCell(resolver));
	}
	
	@Override
	public ActionDisplayType displayType()
	{
		return ActionDisplayType.TRANSLATE;
	}
	
	@Override
	public ActionDisplayStyle displayStyle()
	{
		return ActionDisplayStyle.DEFAULT;
	}
	
	@Override
	public int priority()
	{
		return 0;
	}
	
	@Override
	public boolean isPass()
	{
		return false;
	}
	
	@Override
	public boolean isSwapSides()
	{
		return false;
	}
	
	@Override
	public int idx()
	{
		return IDX;
	}
	
}
