/*
 * Adds one new worker on a cell, carrying the state to enter next and writing its notation as
 * "Worker-" plus the cell's description from the game topology.
 */
package game.Santorini.actions;

import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

import game.Santorini.state.SantoriniState;

/**
 * Places a new worker of the mover on a cell.
 */
public class PlaceBuilder extends Add {
	public static final int IDX = 1005;

	public final SantoriniState nextState;

	public PlaceBuilder(long relhash,int cell,SantoriniState nextState) {
		super(relhash,cell);
		this.nextState = nextState;
	}

	@Override
	public String notation(Domain resolver) {
		// The resolver must be a Game, or this cast throws.
		return "Worker-"+((Game)resolver).topology().cellToDescription(toCell(resolver));
	}

	@Override
	public int idx() {
		return IDX;
	}
}
