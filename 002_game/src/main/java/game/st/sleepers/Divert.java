/*
 * A translate action from an initiating cell to an exchange cell. It uses the superclass behaviour
 * unchanged and only supplies its own index, 18.
 */
package game.st.sleepers;

import aiai.core.action.hashless.Translate;

public class Divert extends Translate {

    public static final int IDX = 18;

    public Divert(int initiatingCell, int exchangeCell) {
        super(initiatingCell, exchangeCell);
    }

    @Override
    public int idx() {
        return IDX;
    }
}
