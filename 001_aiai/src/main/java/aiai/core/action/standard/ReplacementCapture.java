/*
 * Moves from one cell to another with priority 1. The notation puts "x" between the two
 * descriptions, so a1 and b2 give "a1xb2". Unlike JumpCapture, it names no third cell, so keyCells
 * lists every cell it involves.
 */
package aiai.core.action.standard;

import aiai.core.action.ActionDisplayType;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class ReplacementCapture extends AbstractActionInstance {

    private final int from;
    private final int to;
    public static final int IDX=8;


    public ReplacementCapture(long relativeHash, int from, int to){
        super(relativeHash);
        this.from=from;
        this.to=to;
    }

    @Override
    public int priority() {
        // 1 instead of the default 10, the same as Capture, ChangeOwner and SwapSides.
        return 1;
    }

    @Override
    public int fromCell(Domain resolver) {
        return from;
    }

    @Override
    public int toCell(Domain resolver) {
        return to;
    }

    @Override
    public String notation(Domain resolver) {
        Topology t = ((Game)resolver).topology();
        return t.cellToDescription(fromCell(resolver))+"x"+t.cellToDescription(toCell(resolver));
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.TRANSLATE;
    }

    public int getTo() {
        return to;
    }

    public int getFrom() {
        return from;
    }

    @Override
    public int idx() {
        return IDX;
    }


}
