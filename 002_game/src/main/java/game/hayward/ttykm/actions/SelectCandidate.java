/*
 * Chooses which agent the mover will play by setting the active agent to the given cell; no piece
 * moves. fromCell and toCell both return that cell, so the choice shows as a modify in place. The
 * stored index is not read by any method of this class.
 */
package game.hayward.ttykm.actions;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;

import game.hayward.ttykm.TimeGame;

/**
 * Selects the agent to move by making the piece at the given cell the active agent.
 */
public class SelectCandidate extends AbstractActionInstance implements TimeAction {
    final int index, cell;

    public SelectCandidate(final int index, final int cell) {
        this.index = index;
        this.cell = cell;
    }

    @Override
    public <T extends Domain> int fromCell(T resolver) {
        return cell;
    }

    @Override
    public <T extends Domain> int toCell(T resolver) {
        return cell;
    }

    @Override
    public <T extends Domain> String notation(T resolver) {
        TimeGame game = (TimeGame) resolver;
        // This needs a piece at cell when called, since its notation is read directly.
        return "Select " + game.getPieceAt(cell).notation(game);
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.MODIFY;
    }

    @Override
    public void apply(final TimeGame game) {
        game.setActiveAgent(cell);
    }
}
