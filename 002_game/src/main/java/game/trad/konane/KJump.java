package game.trad.konane;

import aiai.core.action.hashless.Translate;

/**
 * A jump (or chain of jumps in one line) from one cell to another, removing the pieces on the
 * captures cells.
 */
public class KJump extends Translate {

    public final int[] captures;

    public KJump(int from, int to, int[] captures) {
        super(from, to);
        // The array is held as given, not copied.
        this.captures = captures;
    }
}
