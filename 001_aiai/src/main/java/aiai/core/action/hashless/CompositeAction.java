/*
 * Bundles several actions into one and carries the parts, a from and to cell, and optional
 * precomputed key cells and notation. When keyCells or notation is not supplied, it is computed
 * from the parts on first use and then cached in its field.
 */
package aiai.core.action.hashless;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class CompositeAction extends AbstractActionInstance
{
    private final List<ActionInstance> actions;
    private final int from, to;
    /**
     * null means derive from from and to; an empty array means gather from the parts; any other
     * array is returned as given.
     */
    private int[] keyCells;
    private String notation;
    private final String joiner;

    public CompositeAction(List<ActionInstance> actions, int[] keyCells, int from, int to, String notation, String joinCharacter)
    {
        this.actions = actions;
        this.keyCells = keyCells;
        this.from = from;
        this.to = to;
        this.notation = notation;
        this.joiner = joinCharacter;
    }

    public List<ActionInstance> actions()
    {
        return this.actions;
    }

    @Override
    public int fromCell(Domain resolver)
    {
        return from;
    }

    @Override
    public int toCell(Domain resolver)
    {
        return to;
    }

    @Override
    public String notation(Domain resolver)
    {
        // A null notation is filled once by joining each part's notation with the joiner, so parts
        // printing A and B with joiner ; produce A;B.
        if (this.notation == null)
        {
            var notations = new ArrayList<String>();
            for (var a : this.actions)
            {
                notations.add(a.notation(resolver));
            }

            this.notation = String.join(this.joiner, notations);
        }

        return this.notation;
    }

    @Override
    public ActionDisplayType displayType()
    {
        return ActionDisplayType.COMPOSITE;
    }

    @Override
    public boolean isPass()
    {
        return false;
    }

    @Override
    public int[] keyCells(Domain resolver)
    {
        // The TreeSet both sorts and removes duplicates, so parts with key cells {5,2} and {2,9}
        // give {2,5,9}. If no part yields a cell, the result is empty again and the gathering
        // repeats on later calls.
        if (this.keyCells == null)
        {
            this.keyCells = super.keyCells(resolver);
        }
        else if (this.keyCells.length == 0)
        {
            //Order the cells lowest to highest as standard
            TreeSet<Integer> keySet = new TreeSet<>();
            for (var a : this.actions)
            {
                for (var c : a.keyCells(resolver))
                {
                    keySet.add(c);
                }
            }

            this.keyCells = new int[keySet.size()];
            int i = 0;
            for (var v : keySet)
            {
                this.keyCells[i++] = v;
            }
        }

        return this.keyCells;
    }

    @Override
    public int idx()
    {
        return IDX;
    }

    public static final int IDX = 12;

}
