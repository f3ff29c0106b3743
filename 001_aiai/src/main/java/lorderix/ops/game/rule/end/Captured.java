/*
 * Ends the game once the current agent's capture total reaches the configured count, which
 * defaults to 1. That agent gets the opposite of the configured outcome, and the active count
 * drops to zero.
 */
package lorderix.ops.game.rule.end;

import aiai.core.utility.json.JSONUtilities;

import java.util.List;
import java.util.Map;

import lorderix.agent.Agent;
import lorderix.game.MglGame;
import lorderix.world.board.Board;

/**
 * when a player captures certain number of items, end game.
 */
public class Captured extends BaseEndRule {
private int count;
@Override public void init(Object resolver, Object defn) {
    super.init(resolver, defn);
    // The count is read as a long and narrowed to int.
    this.count = (int) JSONUtilities.findLong(defn, "count", mglDefaults());
}

@Override public  Map<String, Object> mglDefaults() {
    Map<String, Object> defaults = super.mglDefaults();
    defaults.put("count", 1);
    return  defaults;
}

@Override public Object act(Object... args) {
    final MglGame game;
    final List<Agent> agents;
    final Board board;
    int agent;

    game = (MglGame) args[0];
    agents = game.agents();
    board = game.board();
    agent = game.currentAgent();


    // captured() is indexed by agent number, so the current agent's own total is tested.
    if (board.captured()[agent] >= count) {
        Agent.exclusiveResult(agents, agent, Agent.oppOutcome(outcome));
        game.setNumActiveAgents(0);
    }

    // After a capture end, zero active agents makes the base check return GAME_OVER.
    return super.act(game);
}

}
