package game.Santorini.actions;

import aiai.core.action.standard.Exchange;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

import game.Santorini.state.SantoriniState;

/**
 * The worker on the from cell swaps places with the contents of the to cell.
 */
public class Swap extends Exchange {
	public static final int IDX = 1007;

	public final SantoriniState nextState;

	public Swap(long relhash,int from,int to,SantoriniState nextState) {
		super(relhash,from,to);
		this.nextState = nextState;
	}

	@Override
	public String notation(Domain resolver) {
		Topology t = ((Game)resolver).topology();
		// Reads as the two cell descriptions joined by "<->". The resolver must be a Game for the
		// topology lookup.
		return t.cellToDescription(getFrom())+"<->"+t.cellToDescription(getTo());
	}

	@Override
	public int idx() {
		return IDX;
	}
}
