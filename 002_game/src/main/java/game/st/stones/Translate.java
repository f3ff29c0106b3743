/*
 * Records a push, in which a stone of pushedColour moves from one cell to a neighbouring cell as a
 * move made by newColour.
 */
package game.st.stones;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

/**
 * Encapsulate a movement on the board.
 */
public class Translate extends AbstractActionInstance {

    final int newColour; // colour of the stone doing the push
    /**
     * Colour of the stone that moves from from to to.
     */
    final int pushedColour;
    final int from;
    final int to;

    /**
     * IDX 1 tells Translate apart from Add, whose idx is 0.
     */
    public static final int IDX = 1;

    public Translate(int newColour, int pushedColour, int from, int to) {
        this.newColour = newColour;
        this.pushedColour = pushedColour;
        this.from = from;
        this.to = to;
    }

    @Override
    public int fromCell(Domain resolver) {
        return this.from;
    }

    @Override
    public int toCell(Domain resolver) {
        return this.to;
    }

    @Override
    public String notation(Domain resolver) {
        Topology t = ((Game)resolver).topology();
        // Joins the two cell descriptions with a dash, source cell first.
        return t.cellToDescription(fromCell(resolver)) + "-" + t.cellToDescription(toCell(resolver));
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.TRANSLATE;
    }

    public int getTo() {
        return this.to;
    }
    public int getFrom() {
        return this.from;
    }

    @Override
    public int idx() {
        return IDX;
    }
}
