/*
 * Moves an agent to a target cell, with any push along dirn, then drags a statue from statuePos
 * onto the cell the agent left. The Influence chapter then cascades that statue move from the
 * vacated cell. fromCell and toCell describe the statue's path, not the agent's, so a display
 * shows the pull.
 */
package game.hayward.ttykm.actions;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.world.topology.Topology;

import game.hayward.ttykm.Influence;
import game.hayward.ttykm.TimeGame;
import game.hayward.ttykm.pieces.TimePiece;

/**
 * May move a statue onto the originating agent position
 */
public class PullStatue extends AbstractActionInstance implements TimeAction {
    final TimePiece agent;
    final int statuePos; //cell the statue is pulled from
    final int to;
    final int dirn;

    public PullStatue(final TimePiece agent, final int to, final int dirn, final int statuePos) {
        this.agent = agent;
        this.statuePos = statuePos;
        this.to = to;
        this.dirn = dirn;
    }

    @Override
    public <T extends Domain> int fromCell(T resolver) {
        return statuePos;
    }

    @Override
    public <T extends Domain> int toCell(T resolver) {
        return agent.where();
    }

    @Override
    public <T extends Domain> String notation(T resolver) {
        final TimeGame game = (TimeGame)resolver;
        final Topology t = game.topology();
        return agent.notation(game)+" to "+t.cellToDescription(to)+" pulls "+t.cellToDescription(statuePos);
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.TRANSLATE;
    }

    @Override
    public void apply(final TimeGame game) {
        // This cell is captured before anything moves and is reused as the statue's destination.
        final int from = agent.where();
        game.removePiece(from);
        game.doPush(agent.moveTo(to), to, dirn);
        game.setActiveAgent(to);
        // The statue is lifted only after the agent's push. The piece returned by removePiece is
        // re-added at the agent's old cell.
        final TimePiece statue = game.removePiece(statuePos);
        game.addPiece(statue.moveTo(from));
        ((Influence)game.chapter).cascadeStatueMove(game, from, dirn);
    }
}
