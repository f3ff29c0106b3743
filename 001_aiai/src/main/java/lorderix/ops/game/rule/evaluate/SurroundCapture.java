/*
 * Random playout for surround-and-capture games. init fixes the cells used for counting liberties,
 * which are the union of the named "zones" regions or every cell when none are named, and the set
 * of adjacency directions. Each step of act recounts all group liberties, then tries empty cells
 * in circular order from a random start until makeMove accepts one. makeMove rejects suicide,
 * places the stone and removes enemy groups that the stone captures. If no cell is accepted, the
 * pass counter rises. Turns advance through nextAgent until a win or the move limit.
 */
package lorderix.ops.game.rule.evaluate;

import aiai.core.domain.game.Game;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Region;
import aiai.core.world.topology.Topology;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import lorderix.game.MglGame;
import lorderix.world.board.Board;
import lorderix.world.board.Groups;
import lorderix.world.board.MglBoard;

/**
 * A simple random playout move generator for surround-and-capture games.  The
 * JSON definition accepts two parameters:
 * <ul>
 * <li> directions - tells the move generator which directions to use for the
 *                   connectivity.</li>
 * <li> zones - named regions whose cells are used when counting liberties; if
 *              none are given, every cell is used.</li>
 * </ul>  
 * 
 *
 */

public class SurroundCapture extends BaseEvaluateRule
    {

    /************************************************************************/
    /************************************************************************/
    
    int [] zoneCells;
    /**
     * Direction indexes used for both the liberty count and the neighbour checks in makeMove.
     */
    int [] directions;
    Topology t;
    /**
     * Indexed as adjacencies[cell][direction]; a negative entry means there is no neighbour that
     * way.
     */
    int [][] adjacencies;
    
    @Override
    public void init(Object resolver, Object mgl)
        {
        super.init(resolver, mgl);

        t = ((Game) resolver).topology();
        this.adjacencies = t.adjacencies();

        // Flags are used so that a cell lying in several zones appears only once in zoneCells.
        boolean [] cellRelevant = new boolean[t.cellCount()];
        Object zones = JSONUtilities.objectFromPath(mgl, "zones", mglDefaults());
        
        // "zones" may be a list of names or a single name; anything else, including the null
        // default, leaves every flag false.
        if (zones instanceof List<?>)
            for (String s : (List<String>)zones)
                markCells(cellRelevant, t, s);
        else if (zones instanceof String)
            markCells(cellRelevant, t, (String)zones);
        
        int zoneCellCount = 0;

        for (boolean b : cellRelevant)
            if (b) zoneCellCount++;

        // When no cell is flagged, the else branch falls back to every cell id from 0 to
        // cellCount-1.
        if (zoneCellCount > 0)
            {
            System.out.println("SurroundCapture is restricting search to "+zoneCellCount+" cells");
            
            this.zoneCells = new int[zoneCellCount];
            int zc = 0;
            
            for (int i = 0; i < cellRelevant.length; i++)
                if (cellRelevant[i]) 
                    this.zoneCells[zc++] = i;
            }
        else // No zones defined, so we use all cells.
            {
            this.zoneCells = new int[t.cellCount()];
            for (int i = 0; i < t.cellCount(); i++) 
                this.zoneCells[i] = i;
            }
        
        String directionName = JSONUtilities.findString(mgl, "directions", mglDefaults());
        this.directions = t.findDirections(directionName).directions;
        }

    @Override public Map<String,Object> mglDefaults()
        {
        Map<String,Object> map = super.mglDefaults();
        map.put("zones", null);
        map.put("directions", "all");
        return map;
        }
    
    /**
     * Flags every cell of the named region; the name must exist in the topology's named regions.
     */
    static void markCells(boolean [] cellRelevant, Topology t, String zone)
        {
        int [] zoneCells = t.namedRegions().get(zone).cellIds;
        for (int cellId : zoneCells) cellRelevant[cellId] = true;
        }
    
    @Override public Object act(Object... args)
        {
        MglGame game = (MglGame) args[0];
        MglBoard board = game.board();
        int player = game.currentAgent();
        int count = 0;
        // count++ < maxMoves allows at most maxMoves steps; for example, with 200 the loop runs at
        // most 200 times unless checkWin ends it sooner.
        while ((count++ < game.maxMoves()) && !game.isTerminal())
            {
            // Only the first cellCount entries of this array are read.
            int [] cells = board.emptyCellRef();
            int cellCount = board.emptyCellCount(); 
            Groups groups = board.groups();
            // Liberties are recounted every step because the previous move may have merged or
            // removed groups. The result is indexed by group id.
            int [] allLiberties = groups.countLiberties(board, zoneCells.length, zoneCells, directions);
            int start = ThreadLocalRandom.current().nextInt(cellCount);
            int index = start;
            
            // Cells are tried in circular order, so every empty cell gets one chance before the
            // scan gives up.
            while (!makeMove(game, board, groups, allLiberties, player, cells[index]))
                {
                index++;
                if (index >= cellCount) index = 0;
                // Returning to the start means every empty cell was rejected as suicide, so the
                // move counts as a pass.
                if (index == start) // Circled the board - give up.
                    {
                    game.setConsecutivePasses(game.consecutivePasses() + 1);
                    break;
                    }
                }
            
            // Whether a stone was placed or the agent passed, the action count rises and the turn
            // moves on.
            game.incActions();
            player = game.nextAgent(true); // Local move.
            
            if (game.checkWin())   
                return GAME_OVER;
            }
        
        // Reaching the move limit also reports GAME_OVER.
        return GAME_OVER;
        }
    
    /**
     * Returns false without changing the board when the move would be suicide. Otherwise it places
     * owner's stone at cellId, removes the captured enemy groups and returns true.
     */
    protected boolean makeMove(Game game, Board board, Groups groups, int [] allLiberties,
            int owner, int cellId)
        {
        int [] owners = board.cells();
        // Both arrays are sized by groups.nextId and indexed by group id.
        int [] groupsToKill = new int[groups.nextId];
        boolean [] groupListed = new boolean[groups.nextId];
        Arrays.fill(groupListed, false);
        int gtkCt = 0;
        int liberties = 0;
        
        for (int d : directions)
            {
            int next = adjacencies[cellId][d];
            
            if (next >= 0)
                {
                // It's real.
                int nextOwner = owners[next];
                
                // Owner 0 is empty, owner equal to owner is friendly, and a positive other value
                // is an enemy; negative values match no branch and add nothing.
                if (nextOwner == 0) 
                    { // It's a liberty.
                    liberties++; 
                    }
                else if (nextOwner == owner) 
                    { // It's friendly.
                    int gid = groups.groupId(next);
                    // cellId is itself one of the friendly group's liberties, so only its others
                    // count. A group with 3 liberties adds 2, and one with only this liberty adds
                    // 0.
                    liberties += (allLiberties[gid] - 1);
                    }
                else if (nextOwner > 0) 
                    {// It's enemy.
                    int gid = groups.groupId(next);
                    
                    // An enemy group touching the cell from several directions is listed only
                    // once.
                    if (!groupListed[gid]) 
                        {
                        int enemyLiberties = allLiberties[gid];
                        // An enemy group whose only liberty is this cell loses it when the stone
                        // lands, so the group is captured.
                        if (enemyLiberties < 2) 
                            {
                            // Adding here will have the effect of capturing this enemy group.
                            groupsToKill[gtkCt++] = gid;
                            groupListed[gid] = true;
                            }
                        }
                    }                
                }
            }
        
        // A move with no liberty is still legal when it captures, since removing the captured
        // stones frees space.
        if ((gtkCt == 0) && (liberties == 0))
            return false; // Suicide.

        // The captured cells are gathered from the groups before the stone is added, and each is
        // removed afterwards.
        int [] cells = groups.cells(groupListed);
        board.add(cellId, owner, true);

        for (int toKill : cells)
            board.remove(toKill, true);
        
        return true;
        }
    }
