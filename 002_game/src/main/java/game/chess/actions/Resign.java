/*
 * An option with no cells that, when applied, records a loss for the engine's current owner and
 * stores the reason given at construction. It displays as an option labelled "Resign" and is
 * ordered at PRIORITY_LOW.
 */
package game.chess.actions;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.Drawer;

import game.chess.ChessEngine;

/**
 * The mover gives up (offered when nothing else is possible); the other side wins.
 */
public final class Resign extends AbstractActionInstance implements ChessAction
{
	private final String reason;

	public Resign(String reason)
	{
		this.reason = reason;
	}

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
		return "Resign";
	}

	@Override
	public ActionDisplayType displayType()
	{
		return ActionDisplayType.OPTION;
	}

	@Override
	public void apply(ChessEngine game)
	{
		// The owner is read at apply time, so the loss goes to whoever is to move when the action
		// is applied.
		game.setResultLoss(game.getOwner());
		game.setReason(reason);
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
