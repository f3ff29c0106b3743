/*
 * Finishes a game with a random Connect-4-style playout on the board passed in. It first finds the
 * lowest empty cell of each column. It then repeatedly drops the current agent's piece into a
 * randomly chosen column that still has room, checking for a line of the configured size through
 * the new piece. The first agent to complete such a line gets INACTIVE_WIN exclusively. If every
 * column fills, or the board is already full, all agents draw. The active count is always zeroed
 * and GAME_OVER returned.
 */
package lorderix.ops.game.rule.evaluate;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Region;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import lorderix.agent.Agent;
import lorderix.agent.AgentStates;
import lorderix.game.MglGame;
import lorderix.world.board.Board;

public class C4Heuristic extends BaseEvaluateRule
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
        Board board = game.board();
        List<Agent> agents = game.agents();

        if (board.emptyCellCount() == 0)
            {
            Agent.allDraw(agents);
            game.setNumActiveAgents(0);
            return GAME_OVER;
            }
        
        // In Connect 4 a piece can only go into the lowest empty cell of a column,
        // so track the current drop point of each column that still has room.
        Region r = board.topology().namedRegions().get("bottom");
        int[] drops = r.cellIds;
        int direction = board.topology().findDirections("top").directions[0];
        
        int [] firstCells = new int[drops.length];
        int activeCount = 0;
        int [] active = new int[drops.length];
        for (int i = 0; i < drops.length; i++)
            {
            firstCells[i] = drops[i];
            // Climbs from the bottom cell in the "top" direction past occupied cells; a negative
            // cell id means the column is full.
            while ((firstCells[i] >= 0) && (!board.isEmpty(firstCells[i])))
                firstCells[i] = board.nextCell(firstCells[i], direction);
            // Only columns with room enter the active list, whose first activeCount entries are
            // column indexes.
            if (firstCells[i] >= 0)
                active[activeCount++] = i;
            }

        // With size 5 this is 9: when two agents alternate, that is the earliest move on which the
        // first mover can place a fifth piece. The line test is skipped before that point.
        int minMoves = (length*2) - 1;
        int moveCount = game.historyCount();
        while (activeCount > 0) 
            {
            int n = ThreadLocalRandom.current().nextInt(activeCount);
            int col = active[n];
            int cellId = firstCells[col];
            
            // The current agent is read before nextAgent advances, so the win check and the result
            // both refer to the agent that placed this piece.
            game.board().addIgnoreEmpties(cellId, game.currentAgent());
            moveCount++;
            
            if (moveCount >= minMoves && game.board().isLineOfCorrectLength(null, cellId, length, 0))   
                {
                Agent.exclusiveResult(agents, game.currentAgent(), AgentStates.INACTIVE_WIN);
                game.setNumActiveAgents(0);
                return GAME_OVER;
                }
            
            game.nextAgent(true); // Local move.
        
            // Now work out the next position for this column
            cellId = board.nextCell(cellId, direction);
            firstCells[col] = cellId;
            // When the column is full it is swap-removed: the last active entry moves into slot n.
            // For example, active [0,2,5] with n=0 filled becomes [5,2] with activeCount 2.
            if (cellId < 0)
                {
                --activeCount;
                active[n] = active[activeCount];   
                }
        }
        
        Agent.allDraw(agents);
        game.setNumActiveAgents(0);
        return GAME_OVER;
        }
    }
