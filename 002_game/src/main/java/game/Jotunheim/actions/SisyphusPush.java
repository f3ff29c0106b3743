/*
 * Represents a Translate move that also sends something on to pushDest, carrying the next state
 * supplied by the caller.
 */
package game.Jotunheim.actions;

import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

import game.Jotunheim.state.JotunheimState;

public class SisyphusPush extends Translate {
    public final JotunheimState nextState;
    public final int pushDest;
    public static final int IDX = 1014;

    public SisyphusPush(long relhash, int from, int to, int pushDest, JotunheimState nextState)
    {
        super(relhash, from, to);
        this.nextState = nextState;
        this.pushDest = pushDest;
    }

    @Override public String notation(Domain resolver)
    {
        var t = ((Game) resolver).topology();
        // Unlike Push, there is no prize prefix and no repeated destination: cells described as A,
        // B and C give "A->B=>C".
        return t.cellToDescription(fromCell(resolver)) + "->" + t.cellToDescription(toCell(resolver))+"=>" + t.cellToDescription(pushDest);
    }

    @Override public int idx()
    {
        return IDX;
    }
}
