/*
 * Moves from one cell to another with the TRANSLATE display type and the default priority of 10.
 * The notation is the two cell descriptions joined by "-". keyCells returns both cells, or one if
 * from and to are equal.
 */
package aiai.core.action.standard;

import aiai.core.action.ActionDisplayType;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

public class Translate extends AbstractActionInstance {

    private final int from;
    private final int to;
    public static final int IDX=1;


    public Translate(long relativeHash, int from, int to){
        super(relativeHash);
        this.from=from;
        this.to=to;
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
        // The resolver must be a Game; for example, cells described as e2 and e4 give "e2-e4".
        return t.cellToDescription(fromCell(resolver))+"-"+t.cellToDescription(toCell(resolver));
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.TRANSLATE;
    }

    /**
     * getTo and getFrom return the same values as toCell and fromCell without needing a resolver.
     */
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
