package game.miyamoto.xerz;

import aiai.core.action.hashless.Translate;

/**
 * A move from one cell to another by way of the via (bounce) cells; index 1001.
 */
public class XerzMove extends Translate {

    /**
     * Returned by idx() for every move of this class.
     */
    public static final int IDX = 1001;

    /**
     * Stored as given, not copied.
     */
    public final int[] via;

    public XerzMove(int from, int to, int[] via) {
        super(from, to);
        this.via = via;
    }

    @Override
    public int idx() {
        return IDX;
    }
}
