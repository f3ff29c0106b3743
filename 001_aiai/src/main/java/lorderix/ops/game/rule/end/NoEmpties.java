/*
 * Ends the game once the board has no empty cells, giving this rule's outcome to every agent still
 * active; while any empty cell remains it returns NOT_OVER.
 */
package lorderix.ops.game.rule.end;

import java.util.List;

import lorderix.agent.Agent;
import lorderix.game.MglGame;

public class NoEmpties extends BaseEndRule
    {
    /***************************************************************************/
    /***************************************************************************/
    /**
     * Pass if there are no empty cells
     */
    @Override
    public Object act(Object... args)
        {
        MglGame game = (MglGame) args[0];
        
        if (game.board().emptyCellCount() > 0)
            return NOT_OVER;
        
        List<Agent> agents = game.agents();
        Agent.markActive(agents, outcome);
        // The active count is zeroed so later checks see the game as finished.
        game.setNumActiveAgents(0);
        return GAME_OVER;
        }
    }
