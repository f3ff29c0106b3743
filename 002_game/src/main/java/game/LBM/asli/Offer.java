/*
 * Action that names one cell as both its source and its destination and carries a signed count, so
 * it is shown as a change to that single cell.
 */
package game.LBM.asli;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;

public class Offer extends AbstractActionInstance {

    final int count;
    final int cell;

    public Offer(final int count, final int cell) {
        this.count = count;
        this.cell = cell;
    }

    @Override
    public <T extends Domain> int fromCell(final T resolver) {
        return cell;
    }

    @Override
    public <T extends Domain> int toCell(final T resolver) {
        return cell;
    }

    @Override
    public <T extends Domain> String notation(final T resolver) {
        return "Offer " + (count > 0 ? "Black " : "White ") + Math.abs(count);
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.MODIFY;
    }
}
