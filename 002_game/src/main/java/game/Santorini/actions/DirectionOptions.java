package game.Santorini.actions;

import aiai.core.action.standard.Option;

import game.Santorini.state.SantoriniState;

/**
 * Chooses a direction (the choice) during setup, e.g. the Siren's lure direction.
 */
public class DirectionOptions extends Option {
	public static final int IDX = 1004;

	public final SantoriniState nextState;

	/**
	 * The direction is stored as the option's choice and the name becomes its notation.
	 */
	public DirectionOptions(long relhash,int direction,String name,SantoriniState nextState) {
		super(relhash,direction,name);
		this.nextState = nextState;
	}

	@Override
	public int idx() {
		return IDX;
	}
}
