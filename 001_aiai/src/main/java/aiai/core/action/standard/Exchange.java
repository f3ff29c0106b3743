/*
 * Ties an initiating cell to an exchange cell, given as from and to, so keyCells returns both, or
 * one if they are equal. The notation joins the two cell descriptions with "-", just like
 * Translate; only the EXCHANGE display type and IDX tell the two apart.
 */
package aiai.core.action.standard;

import aiai.core.action.ActionDisplayType;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class Exchange extends AbstractActionInstance {

    private final int initiatingCell;
    private final int exchangeCell;
    public static final int IDX=9;


    public Exchange(long relativeHash, int initiatingCell, int exchangeCell){
        super(relativeHash);
        this.initiatingCell=initiatingCell;
        this.exchangeCell=exchangeCell;
    }

    @Override
    public int fromCell(Domain resolver) {
        return initiatingCell;
    }

    @Override
    public int toCell(Domain resolver) {
        return exchangeCell;
    }

    @Override public String notation(Domain resolver) {
        Topology t = ((Game)resolver).topology();
        return t.cellToDescription(fromCell(resolver))+"-"+t.cellToDescription(toCell(resolver));
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.EXCHANGE;
    }

    /**
     * getTo and getFrom return the same cells as toCell and fromCell but need no resolver.
     */
    public int getTo() {
        return exchangeCell;
    }

    public int getFrom() {
        return initiatingCell;
    }

    @Override
    public int idx() {
        return IDX;
    }

}
