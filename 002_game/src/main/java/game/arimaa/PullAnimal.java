/*
 * A two-step pull: the mover's animal goes from `from` to `to`, and the enemy at `pulled` moves
 * into the vacated `from` cell. Arimaa.applyAction reads the three fields directly rather than
 * fromCell and toCell.
 */
package game.arimaa;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class PullAnimal extends AbstractActionInstance
{
	final int pulled;
	final int from;
	final int to;
	public PullAnimal(final int from,final int to,final int pulled)
	{
		this.pulled = pulled;
		this.from = from;
		this.to = to;
	}

	@Override
	public String notation(Domain resolver)
	{
		Topology t = ((Game)resolver).topology();
		// For example, "d4-d5; pull d3" moves d4 to d5 and brings the enemy from d3 to d4.
		return t.cellToDescription(from)+"-"+t.cellToDescription(to)+"; pull "+ t.cellToDescription(pulled);
	}

	@Override
	public int fromCell(Domain resolver)
	{
		return pulled;
	}

	@Override
	public int toCell(Domain resolver)
	{
		return to;
	}

	@Override
	public int[] keyCells(Domain resolver)
	{
		return new int[] { from , to , pulled };
	}
	
	/**
	 * Must match the PullAnimal case in Arimaa.applyAction and differ from the other action
	 * indices 0, 1, 2, 4 and 5 used there.
	 */
	public static final int IDX =3;

	@Override
	public int idx()
	{
		return IDX;
	}
	
	@Override
	public ActionDisplayType displayType()
	{
		return ActionDisplayType.TRANSLATE;
	}
}
