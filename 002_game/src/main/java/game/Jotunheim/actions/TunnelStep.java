/*
 * Represents a Step that also records workerBits; it keeps the prize and forced flags of Step but
 * uses double arrows in its notation and coloured display styles.
 */
package game.Jotunheim.actions;

import aiai.core.action.ActionDisplayStyle;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

import game.Jotunheim.state.JotunheimState;

public class TunnelStep extends Step
{
    public final int workerBits;
    public static final int IDX = 1024;

    public TunnelStep(long relhash, int from, int to, boolean isPrizeFirstMove, boolean forced, int workerBits, JotunheimState nextState)
    {
        super(relhash, from, to, isPrizeFirstMove, forced, nextState);
        this.workerBits = workerBits;
    }

    @Override public String notation(Domain resolver)
    {
        var t = ((Game) resolver).topology();
        // Cells described as A and B give "A->>B", or "A=>>B" when forced, with "P " in front for
        // a prize first move.
        return (isPrizeFirstMove ? "P ":"")+t.cellToDescription(fromCell(resolver))+(isForced ? "=>>" : "->>") + t.cellToDescription(toCell(resolver));
    }

    @Override public ActionDisplayStyle displayStyle() {
        return isForced ? ActionDisplayStyle.DASHED_COLOURED : ActionDisplayStyle.COLOURED;
    }

    @Override public int idx()
    {
        return IDX;
    }
}
