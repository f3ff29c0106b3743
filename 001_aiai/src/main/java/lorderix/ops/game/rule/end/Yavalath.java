package lorderix.ops.game.rule.end;

import aiai.core.utility.json.JSONUtilities;

import java.util.List;
import java.util.Map;

import lorderix.agent.Agent;
import lorderix.game.MglGame;
import lorderix.world.board.Board;

public class Yavalath extends BaseEndRule
    {
    /**
     * Reaching the good length wins and reaching the bad length loses. Good is checked first, so a
     * move making both (e.g. 4 and 3) wins.
     */
    private int goodLength = 4;
    private int badLength = 3;
    
    /***************************************************************************/
    /***************************************************************************/
    
    @Override
    public void init(Object resolver, Object defn)
        {
        super.init(resolver, defn);

        // The defaults are 4 for good and 3 for bad.
        goodLength = (int)JSONUtilities.findLong(defn, "good", mglDefaults());
        badLength = (int)JSONUtilities.findLong(defn, "bad", mglDefaults());
        }

    @Override
    public Map<String, Object> mglDefaults()
        {
        Map<String,Object> defaults = super.mglDefaults();
        
        defaults.put("good", Integer.valueOf(4));
        defaults.put("bad", Integer.valueOf(3));
        
        return defaults;
        }


    /***************************************************************************/
    /***************************************************************************/
    
    @Override
    public Object act(Object... args)
        {
        MglGame game = (MglGame) args[0];
        List<Agent> agents = game.agents();
        Board board = game.board();
        
        int cellId = board.lastCell();
        int bestLength = bestLength(board, cellId);
          
        // Lines are measured only through the last placed cell, so this must run after each
        // placement.
        if (bestLength >= goodLength) 
            {
            // We have a line of the length required to win, so set the
            // results array and return.
            Agent.exclusiveResult(agents, board.cellOwner(cellId), outcome);
            game.setNumActiveAgents(0);
            return GAME_OVER;
            }
        else if (bestLength >= badLength)
            {
            // We have a line of the length required to lose, so set the results
            // array and return.
            Agent.exclusiveResult(agents, board.cellOwner(cellId), Agent.oppOutcome(outcome));
            game.setNumActiveAgents(0);
            return GAME_OVER;
            }
        else if (board.emptyCellCount() == 0)
            {
            // There are no empty cells left, and we don't have winner, so set the
            // results array to reflect a tie and return.
            Agent.allDraw(agents);
            game.setNumActiveAgents(0);
            return GAME_OVER;
            }
        
        // Still in play!
        return NOT_OVER;
        }


    /***************************************************************************/
    /***************************************************************************/
    /**
     * Returns the longest line through the given cell. If a line reaches the
     * winning length, this method returns its length straight away without
     * checking the remaining axes.
     *
     * @param board
     * @param cellId
     * @return
     */
    
    public int bestLength(Board board, int cellId)
        {
        // Directions are assumed to be paired so that d and d+half are opposites; with 6
        // directions, the axes are 0/3, 1/4 and 2/5.
        int angles = board.numDirections() >> 1;
        int [] cells = board.cells();
        int owner = cells[cellId];
        int bestLength = 0;
        
        for (int fwd = 0; fwd < angles; fwd++)
            {
            // Each axis counts the placed cell plus runs on both sides. For example, 2 forward and
            // 1 back gives a line of 4.
            int length = countLine(board, cellId, fwd, fwd+angles, owner);
            
            // This stops early, since any length at or above good already decides a win.
            if (length >= goodLength)
                return length;
            
            if (length > bestLength)
                bestLength = length;
            }
        
        return bestLength;
        }



    /***************************************************************************/
    /**
     * Does a line count in both directions along an axis at a cell for the supplied owner.
     *
     * @param cellId        The position of the last addition to the board
     * @param fwd           The forward direction along the axis.
     * @param bck           The backwards direction along the axis.
     * @param who           The owner we're counting for.
     * @return
     */

    private static final int countLine(Board board, int cell, int fwd, int bck, int who)
        {
        // An adjacency entry of -1 marks the board edge and ends the walk in that direction.
        int [][] adjacent = board.topology().adjacencies();
        int [] cells = board.cells();
        // The count starts at 1 for the cell itself, whose owner is assumed to be who.
        int sum = 1;
        
        // Count in the forwards direction.
        int nb_f = adjacent[cell][fwd];
        
        while ((nb_f != -1) && (cells[nb_f] == who))
            {
            sum++;
            nb_f = adjacent[nb_f][fwd];
            }
        
        // Now  backwards.
        int nb_b = adjacent[cell][bck];
        
        while ((nb_b != -1) && (cells[nb_b] == who))
            {
            sum++;
            nb_b = adjacent[nb_b][bck];
            }
        
        return sum;
        }
  
    }
