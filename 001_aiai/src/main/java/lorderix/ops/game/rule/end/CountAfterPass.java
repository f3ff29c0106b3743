/*
 * Scores by counting stones once enough consecutive passes have occurred. Each occupied cell gives
 * its owner one point, and every agent from 2 upward starts with the komi. The highest total wins
 * unless all agents tie, and afterwards no agent is left active.
 */
package lorderix.ops.game.rule.end;

import aiai.core.utility.json.JSONUtilities;

import java.util.List;
import java.util.Map;

import lorderix.agent.Agent;
import lorderix.game.MglGame;
import lorderix.world.board.Board;

/**
 * scores games after both players pass.  Each stone counts exactly one point for the owner.
 * In practice we apply a komi.
 */
public class CountAfterPass extends BaseEndRule {
    double komi=0;

    @Override
    public void init(Object resolver, Object defn) {
        super.init(resolver, defn);
        this.komi = JSONUtilities.findDouble(defn, "komi", mglDefaults());
    }

    @Override public Map<String, Object> mglDefaults() {
        final Map<String, Object> defaults = super.mglDefaults();
        defaults.put("komi", 0d);
        return defaults;
    }

    @Override
    public Object act(Object... args) {
        final MglGame game;
        final Board board;
        final List<Agent> agents;

        game = (MglGame) args[0];

        board = game.board();
        agents = game.agents();


        // With two active agents, two consecutive passes are needed before scoring.
        if (game.consecutivePasses() < game.numActiveAgents()) {
            return NOT_OVER;
        }

        //  Count the pieces of each player.

        final int[] cells = board.cells();
        double[] scores = new double[game.numAgents() + 1];
        // Agent 1 gets no komi; index 0 of scores is unused.
        if (komi >0) {
            for ( int p=2; p <= game.numAgents(); p++) {
                scores[p] = komi;
            }
        }

        // Starting hiScore at the komi covers an agent who holds only komi. With komi 6.5, 40
        // stones for agent 1 and 33 for agent 2 give 40 against 39.5, so hiScore is 40.
        double hiScore= Math.max(0, komi);

        for ( int i =0; i < cells.length; i++) {
            final int owner = board.cellOwner(i);
            if (owner > 0) {
                scores[owner]++;
                if (scores[owner] > hiScore) hiScore = scores[owner];
            }
        }

        boolean isDrawn = true;
        // A draw requires every agent's score to equal hiScore.
        for (int i = 1; isDrawn && i <= game.numAgents(); i++) {
            if (scores[i] != hiScore) isDrawn = false;
        }

        if (!isDrawn) {
            for ( int i = 1; i <= game.numAgents(); i++) {
                if (scores[i] == hiScore) {
                    // Every agent at hiScore gets the outcome, so some agents can share it when
                    // not all tie.
                    Agent.singleResult(agents, i, outcome);
                }
            }

        }  else {
            Agent.allDraw(agents);
        }

        // Setting the active count to zero afterwards makes the base check return GAME_OVER.
        Agent.markActive(agents, Agent.oppOutcome(outcome));

        game.setNumActiveAgents(0);

        return super.act(game);
    }//act
}//class
