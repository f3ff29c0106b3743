/*
 * Represents a Translate move from one cell to another that also moves whatever is on the
 * destination onward to pushDest, with a flag marking a prize push and the next state supplied by
 * the caller.
 */
package game.Jotunheim.actions;

import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

import game.Jotunheim.state.JotunheimState;

public class Push extends Translate
{
    public final JotunheimState nextState;
    public final int pushDest;
    final boolean isPrizePush;
    public static final int IDX = 1013;

    public Push(long relhash, int from, int to, int pushDest, boolean isPrizePush, JotunheimState nextState)
    {
        super(relhash, from, to);
        this.nextState = nextState;
        this.pushDest = pushDest;
        this.isPrizePush = isPrizePush;
    }

    @Override public String notation(Domain resolver)
    {
        var t = ((Game)resolver).topology();
        var dest = t.cellToDescription(toCell(resolver));
        // Notation chains both moves: cells described as A, B and C give "A->B&B=>C", with "P " in
        // front for a prize push.
        return (isPrizePush ? "P " : "") + t.cellToDescription(fromCell(resolver)) + "->" + dest + "&"+dest+"=>" + t.cellToDescription(pushDest);
    }

    @Override public int idx()
    {
        return IDX;
    }
}
