package game.Jotunheim.actions;

import aiai.core.action.standard.Option;

import game.Jotunheim.state.JotunheimState;

/**
 * A Chelone choice: pass a move or a build for a coin, or spend coins on an extra turn.
 * The choice is the change in coins.
 */
public class CheloneOptions extends Option {
	/**
	 * Each Jotunheim action class returns its own constant from idx(); keep this one apart from
	 * the others.
	 */
	public static final int IDX = 1003;

	public final JotunheimState nextState;

	/**
	 * choice is the coin change: positive when a move or build is passed for a coin, negative when
	 * coins are spent.
	 */
	public CheloneOptions(long relhash,int choice,String notation,JotunheimState nextState) {
		super(relhash,choice,notation);
		this.nextState = nextState;
	}

	@Override
	public int idx() {
		return IDX;
	}
}
