package lorderix.ops.game.rule.end;

import java.util.List;

import lorderix.action.ActionGenerator;
import lorderix.agent.Agent;
import lorderix.game.MglGame;

/**
 * This will terminate the game if there are no positions in which any of the Non-Reich
 * agents can make a move.  This is for the particular situation in the game known as
 * "Worms".
 *
 */
public class WormsEnd extends BaseEndRule
    {

    /***************************************************************************/
    /**
     * For the game of "Worms", when agent 1 is to move, give the outcome to every
     * other active agent that has no moves available and deactivate it.
     *
     */

    @Override
    public Object act(Object... args)
        {
        MglGame game = (MglGame) args[0];
        List<Agent> agents = game.agents();

        // Checks run only when agent 1 is to move. On other turns the rule reports NOT_OVER
        // without calling the base rule.
        if (game.currentAgent() == 1) 
            {
            int aps = game.numActiveAgents();

            // Iterate over all agents after the first.
            for (int i = 1; i < agents.size(); i++) 
                if (agents.get(i).state.active) 
                    {
                    List<ActionGenerator> actions = game.generators(i);
                    boolean hasMoves = false;
                    
                    // See if this agent has any moves available.
                    for (ActionGenerator ag : actions)
                        if (!hasMoves) 
                            hasMoves = ag.hasActions(game);
                        
                    // If there are no moves available for this agent, give it the
                    // outcome and count it as no longer active.
                    if (!hasMoves) 
                        {
                        Agent.singleResult(agents, i, outcome);
     
                        aps--;  // We lost one active agent from the turmoil.
                        }
                    }

            // If every other agent is eliminated and one is left, the survivor gets the opposite
            // outcome and the count goes to zero.
            if (aps == 1) 
                {
                Agent.markActive(agents, Agent.oppOutcome(outcome));
                aps = 0;
                }

            game.setNumActiveAgents(aps);
            return super.act(game);
            }
        
        // The game certainly isn't over yet...
        return NOT_OVER;
        }
    }
