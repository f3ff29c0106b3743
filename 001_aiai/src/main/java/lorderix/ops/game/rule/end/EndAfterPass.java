/*
 * Ends the game for the agent that just passed: it receives this rule's outcome and leaves the
 * active count. If only one agent remains active, the remaining active agents receive the opposite
 * outcome and the count drops to zero. The base rule then produces the return value.
 */
package lorderix.ops.game.rule.end;

import java.util.List;

import lorderix.agent.Agent;
import lorderix.game.MglGame;

public class EndAfterPass extends BaseEndRule
    {
    /***************************************************************************/
    /***************************************************************************/
    /**
     * Terminate the current game if the previous agent passed.
     */
    @Override
    public Object act(Object... args)
        {
        MglGame game = (MglGame) args[0];
        List<Agent> agents = game.agents();

        if (game.consecutivePasses() > 0) 
            {
            Agent.singleResult(agents, game.lastAgent(), outcome);
            int aps = game.numActiveAgents() - 1; 
            // For example, three active agents drop to two and play continues, while two drop to
            // one and the game is settled.
            if (aps == 1)
                {
                Agent.markActive(agents, Agent.oppOutcome(outcome));
                aps = 0;
                }
            game.setNumActiveAgents(aps);
            }

        return super.act(game);
        }
    }
