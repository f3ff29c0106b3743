package lorderix.ops.game.rule.end;

import aiai.core.action.ActionInstance;

import java.util.List;

import lorderix.agent.Agent;
import lorderix.game.MglGame;

/**
 * Ends the game for the agent to move when it has no actions or its only action is a pass.
 */
public class NoMoves extends BaseEndRule
    {
    /***************************************************************************/
    /***************************************************************************/
    /**
     * Pass if there are no valid moves available to the current agent.
     */
    @Override
    public Object act(Object... args)
        {
        MglGame game = (MglGame) args[0];   
        List<Agent> agents = game.agents();
        int numActions = game.numActions();
        
        switch (numActions)
            {
            case 0:
                // There are no moves available, so finish the game.
                endGame(game, agents);
                break;
                
            case 1:
                // There is a single move available.  If this is a pass, end the game.
                List<? extends ActionInstance> ais = game.generateActions();
                ActionInstance firstAction = ais.get(0);
                if (firstAction.isPass()) endGame(game, agents);
                break;
            }

        return super.act(game);
        }
    
    /**
     * The current agent takes the outcome and drops out. When only one agent would remain, it gets
     * the opposite outcome and the game ends.
     */
    private void endGame(MglGame game, List<Agent> agents)
        {
        Agent.singleResult(agents, game.currentAgent(), outcome);
        int aps = game.numActiveAgents() - 1; 
        if (aps == 1)
            {
            Agent.markActive(agents, Agent.oppOutcome(outcome));
            aps = 0;
            }
        game.setNumActiveAgents(aps);
        }
    }
