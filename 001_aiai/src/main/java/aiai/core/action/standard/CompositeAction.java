/*
 * Treats a list of sub-actions as one action that has its own from and to cells. Key cells and
 * notation can be given to the constructor or left for it to work out. When worked out, they are
 * computed on first use from the resolver passed in that call and stored in the fields for later
 * calls.
 */
package aiai.core.action.standard;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class CompositeAction extends AbstractActionInstance {

    private final List<ActionInstance> actions;
    /**
     * Null means "use the from/to cells"; an empty array means "use the union of the sub-actions'
     * key cells"; any other array is returned as given.
     */
    private int[] keyCells;
    private final int from;
    private final int to;
    /**
     * Null means it is built from the sub-actions on the first call to notation; the joiner is
     * used only in that case.
     */
    private String notation;
    private final String joiner;

    public static final int IDX=12;

    public CompositeAction(long relativeHash, List<ActionInstance> actions, int[] keyCells, int from, int to, String notation, String joinCharacter){
        super(relativeHash);
        this.actions =actions;
        this.keyCells=keyCells;
        this.from=from;
        this.to=to;
        this.notation=notation;
        this.joiner=joinCharacter;
    }


        /**
         * Returns the list that was passed to the constructor, not a copy.
         */
        public List<ActionInstance> actions(){
        return actions;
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
        // The first call fixes the result, so later calls return the stored string even if they
        // pass a different resolver. For example, sub-notations "a1-b2" and "b2xc3" with joiner
        // "," give "a1-b2,b2xc3".
        if (notation==null) {
            ArrayList<String> notations = new ArrayList<>();
            for (ActionInstance a : actions) {
                notations.add(a.notation(resolver));
            }
            notation = String.join(joiner, notations);
        }
        return notation;
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.COMPOSITE;
    }

    @Override
    public boolean isPass() {
        return false;
    }

    // null: derive from the from/to cells; empty: collect the key cells of all sub-actions
    @Override
    public int[] keyCells(Domain resolver) {
        if (keyCells==null){
            keyCells =super.keyCells(resolver);
        }else if (keyCells.length==0){
            // The TreeSet removes duplicates and sorts the cells; sub-actions with {5,3} and {3,9}
            // give {3,5,9}. If the union is empty, the field stays empty and the union is computed
            // again on the next call.
            TreeSet<Integer> keySet = new TreeSet<>();
            for (ActionInstance a:actions){
                for (int c:a.keyCells(resolver)){
                    keySet.add(c);
                }
            }
            keyCells =new int[keySet.size()];
            int i=0;
            for (Integer v:keySet){keyCells[i++]=v;}
        }
        return keyCells;
    }


    @Override
    public int idx() {
        return IDX;
    }
}
