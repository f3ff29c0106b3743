package game.kane_kr.evl;

import aiai.core.action.hashless.Translate;

/**
 * Sows a stack from its cell along path; path[0] is the start cell and the last entry the end.
 */
public class Sow extends Translate {

    /**
     * Stored as given, so later changes to the array show here.
     */
    public final int[] path;

    public Sow(int from, int to, int[] path) {
        super(from, to);
        this.path = path;
    }
}
