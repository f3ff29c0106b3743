/*
 * An action that leaves the board unchanged. It has no cells (IDX for both), displays as a pass,
 * is ordered at PRIORITY_LOW, and uses its notation "Pass" as its destination image key.
 */
package game.chess.actions;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.Drawer;

import game.chess.ChessEngine;

/**
 * Does nothing to the board; used for null moves and games that allow passing.
 */
public final class Pass extends AbstractActionInstance implements ChessAction
{
	@Override
	public int fromCell(Domain resolver)
	{
		return IDX;
	}

	@Override
	public int toCell(Domain resolver)
	{
		return IDX;
	}

	@Override
	public String notation(Domain resolver)
	{
		return "Pass";
	}

	@Override
	public ActionDisplayType displayType()
	{
		return ActionDisplayType.PASS;
	}

	@Override
	public boolean isPass()
	{
		return true;
	}

	@Override
	public void apply(ChessEngine game)
	{
	}

	@Override
	public int priority(ChessEngine game)
	{
		return PRIORITY_LOW;
	}

	@Override
	public String destinationImageKey(Drawer drawer, Domain resolver, boolean isFlip)
	{
		return notation(resolver);
	}
}
