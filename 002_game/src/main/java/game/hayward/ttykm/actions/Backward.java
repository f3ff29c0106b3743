package game.hayward.ttykm.actions;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;

import game.hayward.ttykm.TimeGame;
import game.hayward.ttykm.pieces.Agent;
import game.hayward.ttykm.pieces.TimePiece;

/**
 * Agent moves back a layer into the previous era, leaving a copy of itself behind.
 */
public class Backward extends AbstractActionInstance implements TimeAction {
    final TimePiece agent; // The originating agent, remembered for notation
    final int to;

    /**
     * The agent is kept, not just its cell, so notation can name it.
     */
    public Backward(final TimePiece agent, final int to) {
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
        return agent.notation(game)+" <<<";
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.TRANSLATE;
    }

    @Override
    public void apply(final TimeGame game) {
        // The agent's cell is read before the move, since afterwards it reports the destination
        // and the copy would land in the wrong place.
        final int from = agent.where();
        game.movePiece(from, to); //this toys with activeAgent, so needs re-setting
        game.addPiece(new Agent(agent.who(),from)); //copy left behind, same owner
        // Supply is decremented after the copy is placed, so each backward step costs one agent
        // from player 0's off-board stock.
        game.decOff(agent.who(),0); //the copy is taken from the off-board supply
        // Called last because the move above disturbs the active agent.
        game.setActiveAgent(to);
    }
}
