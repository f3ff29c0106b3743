package lorderix.ops.game.rule.end;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import java.util.List;
import java.util.Map;

import lorderix.agent.Agent;
import lorderix.game.MglGame;
import lorderix.world.board.Board;
import lorderix.world.board.BoardHelpers;

/**
 * Rule to detect an N-in-a-line of stones.
 * <p>
 * Specify the number of stones (size) and the positions in which stones have to be found
 * (horizontal, vertical,diagonals) and whether the negative directions for these axes
 * count for the rule or not.  
 *
 */

public class Line extends BaseEndRule
    {
    /**
     * The default of 3 is replaced in init from "size". A value of -1 stands for full-length
     * lines.
     */
    private int length = 3;
    private int [] dirns;
    private int [] lengths;
    
    /**
     * Initialise this rule.
     * @param resolver Object that can be used to resolve external references in this rule.
     * @param defn The JSON definition of the rule.
     */

    @Override
    public void init(Object resolver, Object defn)
        {
        super.init(resolver, defn);
        
        // "size" is either a number or the string "full", compared without regard to case. Any
        // other string is rejected.
        Object lobj = JSONUtilities.objectFromPath(defn, "size", mglDefaults());
        
        if (lobj instanceof String)
            {
            if (!((String)lobj).equalsIgnoreCase("full"))
                throw new UnsupportedOperationException
                    ("Unrecognised parameter for SIZE (full expected).");
            
            length = -1;  // We'll use this length to show full-length lines.
            }
        else
            length = (int) JSONUtilities.findLong(defn, "size", mglDefaults());

        Topology top = ((MglGame)resolver).board().topology();

        Object cobj = JSONUtilities.objectFromPath(defn, "directions", mglDefaults());
        boolean includeOpps =
            JSONUtilities.findBoolean(defn, "includeOpposites", mglDefaults());
        
        // Unless "includeOpposites" is set, only the listed directions count, not their reverses.
        this.dirns = BoardHelpers.constructDirections(cobj, top, includeOpps);
        
        int numCells = top.cellCount();
        lengths = new int[numCells];
        
        // The required length is fixed per cell ahead of time. With "full", each cell needs the
        // longest line the topology allows through it in the chosen directions; for example, a
        // cell whose longest line spans 5 cells needs 5.
        for (int i = 0; i < numCells; i++)
            lengths[i] = length == -1 ? top.maxPossibleLine(i, dirns) : length;
        }

    @Override
    public Map<String, Object> mglDefaults()
        {
        Map<String, Object> defaults = super.mglDefaults();
        defaults.put("size", 3);          
        defaults.put("directions", "all");
        defaults.put("includeOpposites", Boolean.FALSE);
        return defaults;
        }


    /***************************************************************************/
    /***************************************************************************/
    /**
     * Check for a line
     */
    @Override
    public Object act(Object... args)
        {
        MglGame game = (MglGame) args[0];
        List<Agent> agents = game.agents();
        Board board = game.board();
        
        // Only lines through the last placed cell are checked, so this rule must run after every
        // placement.
        int cellId = board.lastCell();
        
        if (board.isLineOfCorrectLength(dirns, cellId, lengths[cellId], 0))
            {
            // The owner of that cell takes the outcome exclusively, and a zero active count ends
            // the game.
            Agent.exclusiveResult(agents, board.cellOwner(cellId), outcome);
            game.setNumActiveAgents(0);
            }
        
        return super.act(game);
        }
    }
