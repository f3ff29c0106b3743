/*
 * Finishes a game by random placement. The empty cells are shuffled and filled in that order, each
 * with the current agent's piece, and the turn passes after each placement. After each piece the
 * code checks for a line of the configured size through that cell. The first such line gives the
 * placer INACTIVE_WIN exclusively. A board that is full at the start or after filling is a draw
 * for everyone. In every case the active count is zeroed and GAME_OVER returned.
 */
package lorderix.ops.game.rule.evaluate;

import aiai.core.utility.FastMaths;
import aiai.core.utility.json.JSONUtilities;

import java.util.List;
import java.util.Map;

import lorderix.agent.Agent;
import lorderix.agent.AgentStates;
import lorderix.game.MglGame;

public class GomokuHeuristic extends BaseEvaluateRule
    {
    private int length = 5;

    @Override
    public void init(Object resolver, Object defn)
        {
        super.init(resolver, defn);
        length = (int)JSONUtilities.findLong(defn, "size", mglDefaults());
        }

    @Override
    public Map<String, Object> mglDefaults()
        {
        Map<String,Object> defaults = super.mglDefaults();
        defaults.put("size", Integer.valueOf(5));
        return defaults;
        }

    /***************************************************************************/
    /***************************************************************************/
    /**
     * Execute a random playout from the supplied situation.
     * 
     * @param args The current game position and game instance
     * @return The results of this playout
     */
    @Override
    public Object act(Object... args)
        {
        MglGame game = (MglGame) args[0];
        List<Agent> agents = game.agents();

        if (game.board().emptyCellCount() == 0)
            {
            Agent.allDraw(agents);
            game.setNumActiveAgents(0);
            return GAME_OVER;
            }
        
        // With size 5 this is 9 moves in total, counting the history: the earliest point at which
        // the first mover of two alternating agents can hold five pieces. Before that, the costly
        // line test is skipped.
        int minLength = (length+length) - 1;
        int[] cells = game.board().emptyCellCopy();
        FastMaths.scramble(cells);
        int moveCount = game.historyCount();
        
        for (int cellId : cells)
            {
            game.board().addIgnoreEmpties(cellId, game.currentAgent());
            moveCount++;
            
            if (moveCount >= minLength && game.board().isLineOfCorrectLength(null, cellId, length, 0))
                {
                Agent.exclusiveResult(agents, game.currentAgent(), AgentStates.INACTIVE_WIN);
                game.setNumActiveAgents(0);
                return GAME_OVER;
                }
            
            // The turn advances only after the win check, so currentAgent in the check is the
            // placer.
            game.nextAgent(true); // Local move.
            }
        
        Agent.allDraw(agents);
        game.setNumActiveAgents(0);
        return GAME_OVER;
        }
    }
