/*
 * A two-step push: the enemy at `to` is moved into `pushed`, and the mover's animal then steps
 * from `from` into `to`. Arimaa.applyAction reads the three fields directly.
 */
package game.arimaa;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class PushAnimal extends AbstractActionInstance
{
	final int pushed;
	final int from;
	final int to;
	public PushAnimal(int from,int to,int pushed)
	{
		this.pushed = pushed;
		this.from = from;
		this.to = to;
	}

	@Override
	public String notation(Domain resolver)
	{
		Topology t = ((Game)resolver).topology();
		// For example, "d4-d5; push d6" sends the enemy from d5 to d6 and the pusher from d4 to
		// d5.
		return t.cellToDescription(from)+"-"+t.cellToDescription(to)+"; push "+ t.cellToDescription(pushed);
	}

	@Override
	public int fromCell(Domain resolver)
	{
		return from;
	}

	@Override
	public int toCell(Domain resolver)
	{
		return pushed;
	}

	@Override
	public int[] keyCells(Domain resolver)
	{
		return new int[] { from , to , pushed };
	}

	/**
	 * Must match the PushAnimal case in Arimaa.applyAction and differ from the other action
	 * indices used there.
	 */
	public static final int IDX = 2;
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
