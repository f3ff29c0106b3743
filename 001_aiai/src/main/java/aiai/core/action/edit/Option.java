package aiai.core.action.edit;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionIndex;
import aiai.core.action.Constants;
import aiai.core.action.OptionOptions;
import aiai.core.domain.Domain;

/**
 * What was chosen from a series of available options and how the outcome was perceived
 */
public class Option extends AbstractActionInstance implements OptionOptions {

    private final int choice;
    private final String notation;

    // Populate this with an index constant
    public static final int IDX = ActionIndex.OPTION;

    public Option(final int choice, final String notation) {
        this.choice = choice;
        // The notation is fixed when the action is built, so the state passed to notation() is
        // ignored.
        this.notation = notation;
    }

    @Override
    public int fromCell(final Domain game) {
        return Constants.OFF;
    }

    /**
     * Get the 'to cell
     *
     * @return cell number (or Off if no such cell exists....)
     */
    @Override
    public int toCell(final Domain game) {
        return Constants.OFF;
    }

    @Override
    public int choice() {
        return choice;
    }


    @Override
    public String notation(final Domain game) {
        return notation;
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.OPTION;
    }

    /**
     * This restates the inherited default that an option is not a pass.
     */
    @Override
    public boolean isPass() {
        return false;
    }

    @Override
    public int idx() {
        return IDX;
    }
}
