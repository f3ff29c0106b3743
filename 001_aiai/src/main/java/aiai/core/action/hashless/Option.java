/*
 * Represents a choice that involves no cells. fromCell and toCell are both -1, so keyCells is an
 * empty array and isKeyCell is false for every cell. The notation is the string given at
 * construction, returned whatever the resolver, and choice exposes the chosen integer for
 * OptionOptions.
 */
package aiai.core.action.hashless;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.OptionOptions;
import aiai.core.domain.Domain;

public class Option extends AbstractActionInstance implements OptionOptions
{
    private final int choice;
    private final String notation;

    public Option(int choice, String notation)
    {
        this.choice = choice;
        this.notation = notation;
    }

    @Override
    public int fromCell(Domain resolver)
    {
        return -1;
    }

    @Override
    public int toCell(Domain resolver)
    {
        return -1;
    }

    @Override
    public int choice()
    {
        return choice;
    }

    @Override
    public String notation(Domain resolver)
    {
        return notation;
    }

    @Override
    public ActionDisplayType displayType()
    {
        return ActionDisplayType.OPTION;
    }

    @Override
    public boolean isPass()
    {
        return false;
    }

    @Override
    public int idx()
    {
        return IDX;
    }

    public static final int IDX = 13;
}
