/*
 * Gives one cell a new owner. fromCell and toCell both return that cell, so the from==to branch in
 * keyCells reduces it to one entry. Priority is 1 instead of the default 10.
 */
package aiai.core.action.standard;

import aiai.core.action.ActionDisplayType;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.AgentColour;

public class ChangeOwner extends AbstractActionInstance {

    final int cell;
    /**
     * An agent index; it is used only to build the notation through AgentColour.forIndex.
     */
    final int owner;

    public static final int IDX=11;

    public ChangeOwner(long relativeHash, int cell, int owner){
        super(relativeHash);
        this.cell=cell;
        this.owner=owner;
    }

    @Override
    public int priority() {
        return 1;
    }

    @Override
    public int fromCell(Domain resolver) {
        return cell;
    }

    @Override
    public int toCell(Domain resolver) {
        return cell;
    }

    @Override
    public String notation(Domain resolver) {
        // The cell description, then "->", then the colour for the owner index; the resolver must
        // be a Game.
        return ((Game)resolver).topology().cellToDescription(toCell(resolver))+"->"+ AgentColour.forIndex(owner);
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.MODIFY;
    }

    public int cell() {
        return cell;
    }

    public int owner() {
        return owner;
    }

    @Override
    public int idx() {
        return IDX;
    }
}
