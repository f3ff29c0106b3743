/*
 * Marks a side swap: isSwapSides is true, priority is 1 and the notation is always "Swap". Both
 * fromCell and toCell return lastPiece, so keyCells gives that one cell, or an empty array when
 * lastPiece is -1.
 */
package aiai.core.action.standard;

import aiai.core.action.ActionDisplayType;
import aiai.core.domain.Domain;

public class SwapSides extends AbstractActionInstance {

    private final int lastPiece;
    public static final int IDX=3;

    public SwapSides(long relativeHash, int lastPiece){
        super(relativeHash);
        this.lastPiece=lastPiece;
    }

    @Override
    public int priority() {
        return 1;
    }

    @Override
    public boolean isSwapSides() {
        return true;
    }


    @Override
    public int fromCell(Domain resolver) {
        // The same value as toCell, which sends keyCells into its single-cell branch.
        return lastPiece;
    }

    @Override
    public int toCell(Domain resolver) {
        return lastPiece;
    }

    @Override
    public String notation(Domain resolver) {
        return "Swap";
    }


    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.SWAP_SIDES;
    }

    @Override
    public boolean isPass() {
        return false;
    }


    @Override
    public int idx() {
        return IDX;
    }


}
