package lorderix.ops.game.rule.end;

import aiai.core.utility.json.JSONUtilities;

import java.util.List;
import java.util.Map;

import lorderix.agent.Agent;
import lorderix.game.MglGame;
import lorderix.world.board.Board;

/**
 * scores game by area after both players just passed, using surrounding cell analysis to determine the status
 * of cells that can't be viewed directly.
 * <p>
 * This method gives prisoner captures for free, since captured space is represented as empty space surrounded
 * by enemy stones.  This is the Chinese method, Tromp-Taylor standard.
 * <p>
 * In practice we apply a komi.
 */
public class AreaAfterPass extends BaseEndRule {
    /**
     * Komi goes to every player except player 1, and only when it is positive.
     */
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


        // Scoring starts only once every active agent has passed in a row.
        if (game.consecutivePasses() < game.numActiveAgents()) {
            return NOT_OVER;
        }
        //  Tromp-Taylor marking algorithm.

        /**
         * for this chinese area rule, we will do a cellular automaton algorithm where
         * 1. each empty cell takes a bit for every player owning an adjacent piece.
         * 2. each step of the cellular automaton updates the influence of empty spaces to be a global
         * OR of their own influence and that of all neighbours.
         * 3. after no change in board has any effect, cells that are a power of 2 represent
         * an exclusive player claim.
         * 4. cells that are not a power of 2 are ignored.
         */


        final int allPlayers = (1 <<  (2+game.numAgents())) - 2;
        // Bit k of influence means player k touches the region; bit 0 is never set.
        final int[][] adj = game.topology().adjacencies();
        final int[] cells = board.cells();
        final int[] influence = new int[cells.length];

        int nextInfluence;

        boolean changes = true;
        while (changes) {
            changes = false;

            for (int cell = 0; cell < cells.length; cell++) {
                if ( cells[cell] == 0) {
                    nextInfluence = influence[cell];
                    // A cell already holding every bit cannot grow, so its neighbours are not
                    // scanned again.
                    if (nextInfluence != allPlayers) {
                        for (int n : adj[cell]) {
                            // A negative neighbour marks the edge of the board.
                            if (n >= 0) {
                                if (cells[n] > 0) {
                                    nextInfluence |= 1 << cells[n]; // a piece next door counts as influence too.
                                } // otherwise influence could be any number, including zero.
                                // Spreads influence through chains of empty cells until nothing
                                // changes, so the loop always ends because bits are only ever
                                // added.
                                nextInfluence |= influence[n];
                            }
                        }
                    }
                    if (nextInfluence != influence[cell]) {
                        influence[cell] = nextInfluence;
                        changes = true;
                    }
                }
            }
        }


        // Indexed by player number from 1; slot 0 is unused.
        double[] scores = new double[game.numAgents() + 1];
        if (komi >0) {
            for ( int p=2; p <= game.numAgents(); p++) {
                scores[p] = komi;
            }
        }

        // Starting hiScore at komi keeps the maximum correct even before any cell is counted.
        double hiScore= Math.max(0, komi);

        for ( int i =0; i < cells.length; i++) {
            final int owner = board.cellOwner(i);
            if (owner <=0) {
                // Empty territory scores only when exactly one player's bit is set. Test reaches
                // scores.length, but that index is never hit because no influence bit goes past
                // numAgents.
                for (int test=1; test <= scores.length; test++) {
                    if (influence[i] == (1 << test)) {
                        scores[test]++;
                        hiScore = Math.max(scores[test], hiScore);
                    }

                }
            } else {
                scores[owner]++;
                hiScore = Math.max(scores[owner], hiScore);
            }
        }

        // A draw means every player ties at the top score.
        boolean isDrawn = true;
        for (int i = 1; isDrawn && i <= game.numAgents(); i++) {
            if (scores[i] != hiScore) isDrawn = false;
        }

        if (!isDrawn) {
            for ( int i = 1; i <= game.numAgents(); i++) {
                if (scores[i] == hiScore) {
                    // Each player at the top score gets the outcome; the rest are set by
                    // markActive.
                    Agent.singleResult(agents, i, outcome);
                }
            }

        }  else {
            Agent.allDraw(agents);
        }

        Agent.markActive(agents, Agent.oppOutcome(outcome));

        // No active agents remain, so the base act() returns GAME_OVER.
        game.setNumActiveAgents(0);

        return super.act(game);
    }
}//class
