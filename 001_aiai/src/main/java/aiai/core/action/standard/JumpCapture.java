/*
 * Moves from one cell to another and names a third cell as captured. The inherited keyCells covers
 * only from and to, not the captured cell. Unlike Capture and ReplacementCapture, it keeps the
 * default priority of 10.
 */
package aiai.core.action.standard;

import aiai.core.action.ActionDisplayType;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class JumpCapture extends AbstractActionInstance {

    private final int from;
    private final int to;
    private final int capture;
    public static final int IDX=7;


    public JumpCapture(long relativeHash, int from, int to, int capture){
        super(relativeHash);
        this.from=from;
        this.to=to;
        this.capture =capture;
    }

    @Override
    public int fromCell(Domain resolver) {
        return from;
    }

    @Override
    public int toCell(Domain resolver) {
        return to;
    }

    /**
     * Ignores the resolver and returns the cell given to the constructor.
     */
    public int capture(Domain resolver){return capture;}

    @Override
    public String notation(Domain resolver) {
        Topology t = ((Game)resolver).topology();
        // Written as from-to then x and the captured cell; for example a1, c3 and b2 give
        // "a1-c3xb2".
        return t.cellToDescription(fromCell(resolver))+"-"+t.cellToDescription(toCell(resolver))+"x"+t.cellToDescription(capture(resolver));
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
