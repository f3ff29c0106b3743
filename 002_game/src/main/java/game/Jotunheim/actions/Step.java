/*
 * Represents a worker step from one cell to another as a Translate action, flagged as a prize
 * first move, as forced, or both, with the next state supplied by the caller. TunnelStep extends
 * it with its own notation, display style and index.
 */
package game.Jotunheim.actions;

import aiai.core.action.ActionDisplayStyle;
import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

import game.Jotunheim.JotunheimConstants;
import game.Jotunheim.state.JotunheimState;

public class Step extends Translate
{
    public final JotunheimState nextState;
    public final boolean isPrizeFirstMove, isForced;
    public static final int IDX = 1000;

    public Step(long relhash, int from, int to, boolean isPrizeFirstMove, boolean forced, JotunheimState nextState)
    {
        super(relhash, from, to);
        this.nextState = nextState;
        this.isPrizeFirstMove = isPrizeFirstMove;
        isForced = forced;
    }

    public boolean isForced()
    {
        return isForced;
    }

    public int origTo()
    {
        return getTo();
    }

    /**
     * Looks up a direction code in JotunheimConstants.moveDirection, indexed first by origin and
     * then by destination cell.
     */
    public int direction()
    {
        return JotunheimConstants.moveDirection[getFrom()][getTo()];
    }

    @Override public String notation(Domain resolver)
    {
        var t = ((Game)resolver).topology();
        var dest = t.cellToDescription(toCell(resolver));
        // Forced steps use "=>" instead of "->", and displayStyle draws them dashed.
        return (isPrizeFirstMove ? "P ":"")+t.cellToDescription(fromCell(resolver))+(isForced ? "=>" : "->") + dest;
    }

    @Override public ActionDisplayStyle displayStyle() {
        return isForced ? ActionDisplayStyle.DASHED : ActionDisplayStyle.DEFAULT;
    }

    @Override public int idx()
    {
        return IDX;
    }
}
