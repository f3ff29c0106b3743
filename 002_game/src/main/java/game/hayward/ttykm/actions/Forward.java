/*
 * Moves an agent into another era's layer: the source is wherever the remembered agent stands and
 * the target is fixed when the action is built, so fromCell, toCell and apply all describe the
 * same move. apply moves the piece and then points the active agent at the target cell.
 */
package game.hayward.ttykm.actions;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;

import game.hayward.ttykm.TimeGame;
import game.hayward.ttykm.pieces.TimePiece;

/**
 * Agent moves forward a layer into a later era
 */
public class Forward extends AbstractActionInstance implements TimeAction {
    final TimePiece agent; // The originating agent, remembered for notation
    final int to;

    public Forward(final TimePiece agent, final int to) {
        this.agent = agent;
        this.to = to;
    }

    @Override
    public <T extends Domain> int fromCell(T resolver) {
        return agent.where();
    }

    @Override
    public <T extends Domain> int toCell(T resolver) {
        return to;
    }

    @Override
    public <T extends Domain> String notation(T resolver) {
        TimeGame game = (TimeGame) resolver;
        // The forward marker matches the backward marker appended by Backward, so the two time
        // moves read alike in notation.
        return agent.notation(game)+" >>>";
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.TRANSLATE;
    }

    @Override
    public void apply(final TimeGame game) {
        game.movePiece(agent.where(), to); //this toys with activeAgent, so needs re-setting
        game.setActiveAgent(to);
    }
}
