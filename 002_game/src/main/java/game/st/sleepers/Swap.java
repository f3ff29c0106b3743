package game.st.sleepers;

import aiai.core.action.hashless.Translate;

/**
 * Exchanges the pieces on the initiating cell and the exchange cell, counting as its own kind with
 * IDX 17.
 */
public class Swap extends Translate {

    /**
     * 17 must stay apart from JumpCapture.IDX, since SleepersDrawer switches on both.
     */
    public static final int IDX = 17;

    public Swap(int initiatingCell, int exchangeCell) {
        super(initiatingCell, exchangeCell);
    }

    @Override
    public int idx() {
        return IDX;
    }
}
