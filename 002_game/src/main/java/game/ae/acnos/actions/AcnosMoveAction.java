package game.ae.acnos.actions;

import aiai.core.action.hashless.Translate;

/**
 * Moves a piece one step along one of its arrows, capturing an enemy there. A wrap (off the back
 * row, onto the far row) raises the piece's level.
 */
public class AcnosMoveAction extends Translate {
	/**
	 * Only stored here; nothing in this class checks it against from and to.
	 */
	public final boolean isWrap;

	public AcnosMoveAction(int from, int to, boolean isWrap) {
		super(from, to);
		this.isWrap = isWrap;
	}
}
