/*
 * A choice that involves no cells. fromCell and toCell are both -1, so the inherited keyCells
 * returns an empty array and isKeyCell is always false. The choice number and the notation text
 * come from the constructor and do not depend on the resolver.
 */
package aiai.core.action.standard;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.OptionOptions;
import aiai.core.domain.Domain;

public class Option extends AbstractActionInstance implements OptionOptions {

    private final int choice;
    private final String notation;
    public static final int IDX=13;

    public Option(long relativeHash, int choice, String notation){
        super(relativeHash);
        this.choice=choice;
        this.notation=notation;
    }


    @Override
    public int fromCell(Domain resolver) {
        return -1;
    }

    @Override
    public int toCell(Domain resolver) {
        return -1;
    }

    @Override
    public int choice() {
        return choice;
    }

    @Override
    public String notation(Domain resolver) {
        // Returns the string given at construction and ignores the resolver, so it needs no Game.
        return notation;
    }


    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.OPTION;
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
