package game.conway.john.phutball;

import aiai.core.action.hashless.Translate;

/**
 * The ball jumps from one cell over a line of men, which are removed. To is -1 when the ball
 * leaves the board over a goal line.
 */
public class JumpCapture extends Translate {
	/** Direction of the jump */
	final int dirn;
	/** The ray of cells from the ball in that direction; the jumped men lie before the landing cell */
	final int[] via;

	/**
	 * The via array is kept as passed, not copied, so the caller must not change it afterwards.
	 */
	public JumpCapture(int from, int to, int dirn, int[] via) {
		super(from, to);
		this.dirn = dirn;
		this.via = via;
	}
}
