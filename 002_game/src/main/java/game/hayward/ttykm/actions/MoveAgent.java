/*
 * Moves an agent to a target cell, with any push running along dirn, and keeps that agent as the
 * active one. The source cell is read from the remembered agent each time, while the target and
 * direction are fixed at construction.
 */
package game.hayward.ttykm.actions;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;

import game.hayward.ttykm.TimeGame;
import game.hayward.ttykm.pieces.TimePiece;

public class MoveAgent extends AbstractActionInstance implements TimeAction {

    final TimePiece agent; // The originating agent, remembered for notation
    final int to;
    final int dirn;

    public MoveAgent(final TimePiece agent, final int to, final int dirn) {
        this.agent = agent;
        this.to = to;
        this.dirn = dirn;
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
        return agent.notation(game)+" to "+game.topology().cellToDescription(to);
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.TRANSLATE;
    }

    @Override
    public void apply (final TimeGame game) {
        final int from = agent.where();
        // The old cell is cleared first, so it is already empty when doPush places the moved agent
        // at to.
        game.removePiece(from);
        game.doPush(agent.moveTo(to), to, dirn);
        // The active agent is set last, so it names the agent's new cell.
        game.setActiveAgent(to);
    }
}
