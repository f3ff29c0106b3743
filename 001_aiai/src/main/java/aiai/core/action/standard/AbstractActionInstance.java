/*
 * Base class for the standard actions. It stores the relative hash and supplies defaults: priority
 * 10, not a pass, not a side swap, and the DEFAULT display style. It works out key cells from the
 * subclass's fromCell and toCell, where -1 means "no cell". isKeyCell goes through keyCells, so a
 * subclass that overrides keyCells also changes isKeyCell.
 */
package aiai.core.action.standard;

import aiai.core.action.ActionDisplayStyle;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

public abstract class AbstractActionInstance implements ActionInstance {

    private final long relativeHash;
    /**
     * -1 here; the subclasses in this package each use a distinct value from 0 to 14.
     */
    public static final int IDX=-1;

    public AbstractActionInstance(long relativeHash) {
        this.relativeHash = relativeHash;
    }

    @Override public int priority(){return 10;}
    @Override public boolean isPass(){return false;}
    @Override public boolean isSwapSides(){return false;}



    @Override
    public int[] keyCells(Domain resolver) {
        int from = fromCell(resolver);
        int to = toCell(resolver);
        if (from==-1&&to==-1){return new int[]{};}
        if (from==-1){return new int[]{to};}
        if (to==-1||from==to){return new int[]{from};}
        return new int[]{from,to};
    }

    @Override
    public boolean isKeyCell(Domain resolver, int testCell) {
        for (int key:keyCells(resolver)){
            if (key==testCell){return true;}
        }
        return false;
    }

    @Override
    public boolean isKeyCode(Domain resolver, int code) {return false;}

    @Override public <T extends Domain> long relativeHash(T resolver) {return relativeHash;}

    @Override public ActionDisplayStyle displayStyle() {
        return ActionDisplayStyle.DEFAULT;
    }


    @Override
    public int idx() {
        // Each subclass overrides this to return its own IDX; a subclass that doesn't will throw
        // here.
        throw new UnsupportedOperationException("idx() not implemented for this type");
    }
}
