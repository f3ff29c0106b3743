/*
 * Places a new worker on a cell as an Add action, keeps the Jotunheim state that follows it, and
 * writes its notation as "Worker-" plus the cell's description.
 */
package game.Jotunheim.actions;

import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

import game.Jotunheim.state.JotunheimState;

/**
 * Places a new worker of the mover on a cell.
 */
public class PlaceBuilder extends Add {
	public static final int IDX = 1005;

	public final JotunheimState nextState;

	public PlaceBuilder(long relhash,int cell,JotunheimState nextState) {
		super(relhash,cell);
		this.nextState = nextState;
	}

	@Override
	public String notation(Domain resolver) {
		// The resolver is cast to Game, so notation only works with a Game domain.
		return "Worker-"+((Game)resolver).topology().cellToDescription(toCell(resolver));
	}

	@Override
	public int idx() {
		return IDX;
	}
}
