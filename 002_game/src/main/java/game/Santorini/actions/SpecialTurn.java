package game.Santorini.actions;

import aiai.core.action.standard.Option;

import game.Santorini.state.SantoriniState;

/**
 * A named special action of a power (also used for passes), going on to the next state.
 */
public class SpecialTurn extends Option {
	public static final int IDX = 1006;

	public final SantoriniState nextState;

	public SpecialTurn(long relhash,String notation,SantoriniState nextState) {
		// The choice is always 0, so special turns differ only by notation.
		super(relhash,0,notation);
		this.nextState = nextState;
	}

	@Override
	public boolean isPass() {
		// Counts as a pass only when the notation is exactly "Pass"; it is read with a null
		// resolver.
		return "Pass".equals(notation(null));
	}

	@Override
	public int idx() {
		return IDX;
	}
}
