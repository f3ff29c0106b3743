package game.LBM.partisans;

import aiai.core.action.hashless.Translate;

/**
 * Moves one of the mover's queens, identified by its number.
 */
public class MoveQueen extends Translate {
	/** Which of the mover's queens moves */
	final int idx;

	/**
	 * idx numbers the mover's queens; from and to are the cells.
	 */
	public MoveQueen(int idx, int from, int to) {
		super(from, to);
		this.idx = idx;
	}
}
