/*
 * Plays uniformly random moves from the current state until the game becomes terminal, no moves
 * remain, no agent is active, or the move limit is reached. A terminal state returns GAME_OVER at
 * once, leaving results as the game set them. Any other stop marks the still-active agents
 * INACTIVE_TIED and zeroes the active count.
 */
package lorderix.ops.game.rule.evaluate;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import lorderix.agent.Agent;
import lorderix.agent.AgentStates;
import lorderix.game.MglGame;

public class Default extends BaseEvaluateRule
    {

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
        int counter = 0;
        int numActions = game.numActions();
        int maxMoves = game.maxMoves();
        
        while (numActions > 0 && game.numActiveAgents() > 0)
            {
            // A maxMoves of zero or less means no limit; with 100, the 101st pass through the loop
            // breaks before moving.
            if (maxMoves > 0)
                {
                counter++;
                if (counter > game.maxMoves())
                    break;
                }
            
            int moveIndex = ThreadLocalRandom.current().nextInt(numActions);
            // numActions is re-read after each move because it changes with the state.
            game.applyNthAction(moveIndex);
            if (game.isTerminal())
                return GAME_OVER;
            numActions = game.numActions();
            }
        
        Agent.markActive(agents, AgentStates.INACTIVE_TIED);
        game.setNumActiveAgents(0);
        return GAME_OVER;
        }
    }
