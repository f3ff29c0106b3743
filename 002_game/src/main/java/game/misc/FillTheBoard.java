/*
 * Models a two-player game where players take turns putting a stone on any empty cell until the
 * board is full, and the result is always a draw. The state is one int per cell holding 0 or the
 * owner (1 or 2), the player to move, and the cells in the order they were filled. generateActions
 * rebuilds the empty-cell Add actions in ascending cell order on every call, and applyNthAction
 * indexes that list, so every index-based method relies on that order and on numActions matching
 * the list's length. Hashing is not supported; the hash methods return fixed values.
 */
package game.misc;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.domain.Controller;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.GenericFactory;
import aiai.core.domain.TurnType;
import aiai.core.domain.game.Game;
import aiai.core.graphics.AgentColour;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.board.BoardSkin;
import aiai.core.world.topology.Topology;

import game.GameController;
import game.GameDrawer;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import world.piece.skin.GoStoneSkin;

/**
 * <p>Model of the Fill the Board game.</p>
 */
public final class FillTheBoard implements Game
{
//-------------------------------------------------------------------------

    // State
    protected int[] board;
    /**
     * Player to move, 1 or 2.
     */
    private	int mover;	
    /**
     * Cells in the order they were filled; slot k holds the cell filled on ply k.
     */
    private int[]  movesMade;
    /**
     * Count of filled cells, since only applyNthAction advances it and each call fills one empty
     * cell.
     */
    private int histCount;
    
    private Topology topology;
    private BoardSkin boardSkin;

//-------------------------------------------------------------------------

    public FillTheBoard(final FillTheBoard that)
    {
        // Board and history are cloned so the copy can move on its own; the topology and skin are
        // shared.
        mover		= that.mover;
        histCount   = that.histCount;
        board       = that.board.clone();
        movesMade	= that.movesMade.clone();
        this.topology = that.topology;
        this.boardSkin = that.boardSkin;
    }

    public FillTheBoard()
    {
    }

    @Override
    public void init(final Object resolver, final Object json) throws FactoryException
    {
        final Object topMap = JSONUtilities.searchValueForKey(json, "topology");
        // A topology is built only when none exists, so calling init again keeps the earlier one;
        // "topology.SquareAll" is the fallback class.
        if (topology == null)
        {
            topology = (Topology) GenericFactory.instance(this, topMap, "topology.SquareAll");
        }

        final Object skinMap = JSONUtilities.searchValueForKey(json, "skin");
        this.boardSkin = (BoardSkin) GenericFactory.instance(this, skinMap, "skin.RectangleBoard");
        // A fresh int array is all zeros, which means every cell starts empty.
        board = new int[topology.cellCount()];
        mover  = 1;
        histCount = 0;
        // One slot per cell is enough, because each ply fills a different cell.
        movesMade = new int[topology.cellCount()];  
    }

    @Override
    public Map<String, Object> mglDefaults()
    {
        final Map<String, Object> defaults = new HashMap<String, Object>();

        defaults.put("detail.name",         this.getClass().getSimpleName());
        defaults.put("type.movement",       "turnBased");
        defaults.put("debug",               Boolean.FALSE);
        defaults.put("type.realtime",       Boolean.FALSE);
        defaults.put("type.timeStep",       0);
        defaults.put("startPlayer",         1);
        defaults.put("numPlayers",          2);
        defaults.put("playoutMoveLimit",    -1);
        defaults.put("search.gameMoveLimit",    -1);
        // Default board size used when the configuration gives none.
        defaults.put("size",    11);
        
        return defaults;
    }

//-------------------------------------------------------------------------

    @Override
    public boolean isTerminal()
    {
        // The game ends when every cell is filled; a null move does not count toward this.
        if (histCount == board.length)
            return true;
        return false;
    }

    @Override
    public List<ActionInstance> generateActions()
    {    
        final List<ActionInstance> actions = new ArrayList<ActionInstance>();

        // Ascending cell order fixes what each action index means.
        for (int i = 0; i < board.length; i++)
            if (board[i] == 0)
                actions.add(new Add(i));

        return actions;
    }

    @Override
    public void applyNthAction(final int n)
    {
        // n indexes the list of empty cells, not the board itself
        final int cell = ((Add) generateActions().get(n)).cell();
        board[cell] = mover;
        // Records the cell, then advances the ply count that isTerminal and numActions use.
        movesMade[histCount++] = cell;
        // XOR with 3 flips 1 to 2 and 2 to 1.
        mover ^= 3;
    }

    @Override
    public void applyActionOrIndex(final int n, final ActionInstance action)
    {
        // Only the index is used; the given action object is ignored.
        applyNthAction(n);
    }
    
    /**
     * @param  viewerType is the current display viewerType
     * @param  viewer identifies the player in the current view
     * @return prose that describes the state
     */
    @Override
    public String stateDescription(final ViewerType viewerType, final int viewer)
    {
        // No winner is ever set, so a finished game is always described as a draw.
        if (isTerminal())
            return "Draw";
    
        return getOwnerName() + " to move";
    }

    //-------------------------------------------------------------------------

    /**
     * @param  player
     * @return heuristic score for a given position, always 0 here
     */
    @Override
    public int mcScore(final int player)
    {
        // There is no evaluation, so every position scores the same.
        return 0;
    }

 //-------------------------------------------------------------------------

    @Override
    public int numActions()
    {
        // Equals the number of empty cells, and so the size of the list generateActions builds.
        return board.length - histCount;
    }

    @Override
    public int historyCount()
    {
        return histCount;
    }

    @Override
    public FillTheBoard deepCopy()
    {
        return new FillTheBoard(this);
    }

    @Override
    public List<Skin> skins() 
    {
        final List<Skin> skins = new ArrayList<Skin>();
        // The board skin is drawn first, then the stones over it.
        skins.add(this.boardSkin);
        skins.add(new GoStoneSkin());
        return skins;
    }
    
    @Override
    public List<DrawableItem> drawables(final ViewerType viewerType, final int viewer, final Object resolver)
    {
        final List<DrawableItem> results = new ArrayList<DrawableItem>();
        
        // Get board positions from the skin selected (but use rendering from this class)
        for (final String s : this.boardSkin.displayKeys(null))
            results.add(new DrawableItem(-1, s));
        
        // Only filled cells produce a stone, keyed by the owning player.
        for (int cell=0; cell < this.board.length; cell++)
        {
            if (this.board[cell] != 0)
                results.add(new DrawableItem(cell, GoStoneSkin.key(this.board[cell])));
        }

        return results;
    }
    
    @Override
    public void reify()
    {
    }

    @Override
    public void evaluate()
    {
        // Random playout: while cells remain, numActions is at least 1, so nextInt draws a valid
        // index from 0 to numActions - 1.
        while(!isTerminal())
        {
           final int numActions = numActions();
           final int moveIndex = ThreadLocalRandom.current().nextInt(numActions);
           applyNthAction(moveIndex);
        }
    }

    //-------------------------------------------------------------------------

    @Override
    public int[] recommendedMoveOrder(final int searchPlayer, final int maxDepth, final int currentDepth, final int numVisits)
    {
        // Just randomize
        return FastMaths.randomPermutation(ThreadLocalRandom.current(), numActions());
    }

    //-------------------------------------------------------------------------

    @Override
    public String actionDescription(final int n)
    {
        // Rebuilds the action list so that n refers to the same cell applyNthAction would fill.
        return generateActions().get(n).notation(this);
    }

    @Override
    public long getSeed()
    {
        // No seed is tracked, so -1 is returned.
        return -1;
    }

    @Override
    public String getInitialStateDescription()
    {
        return "";
    }

    @Override
    public int numAgents()
    {
        return 2;
    }

    @Override
    public String name()
    {
        return "Fill the Board";
    }

    @Override
    public Drawer getDrawer(final int width, final int height, final EnumSet<DisplayFlag> flags)
    {
        return new GameDrawer(this, width, height, flags);
    }

    @Override
    public Controller getController(final int width, final int height)
    {
        return new GameController(this, width, height);
    }

    //-------------------------------------------------------------------------

    @Override
    public long hash()
    {
        // There is no position hash; a constant -1 is returned.
        return -1L;
    }

    @Override
    public long relativeActionHash(final int index)
    {
        return -1;
    }

    @Override
    public boolean isHeuristic()
    {
        return false;
    }

    @Override
    public TurnType getTurnType()
    {
        return TurnType.CHOICE;
    }
    
    @Override
    public String getTurnTypeDescription()
    {
        return TurnType.CHOICE.toString();
    }

    //-------------------------------------------------------------------------

    @Override
    public boolean isFogOfWar()
    {
        return false;
    }

    @Override
    public int getOwner()
    {
        return mover;
    }

    @Override
    public String getPlayerName(final int playerId)
    {
        // The player number indexes the shared colour table for a display name.
        return AgentColour.forIndex(playerId).displayName;
    }

    @Override
    public final String getOwnerName()
    {
        return getPlayerName(mover);
    }

    @Override
    public double[] randomActionWeights()
    {
        // Every legal action gets the same weight.
        return FastMaths.flatDistribution(numActions());
    }

    @Override
    public Object config()
    {
        final HashMap<String, Object> conf = new HashMap<String, Object>();
        // Turns off hash-based node sharing, which fits the constant hash, and asks for UCB node
        // selection.
        conf.put("useGuctHashing", Boolean.FALSE);
        conf.put("nodeSelectionMethod", "UCB");
        return conf;
    }

    @Override
    public String describeMe()
    {
        return JSONUtilities.stringObject
        (
            JSONUtilities.stringKV("type", "game"),
            JSONUtilities.stringKV("name", this.getClass().getCanonicalName())
        );
    }

    @Override
    public int[] getOwnedPieceCounts()
    {
        final int[] counts = new int[3];
        // Cells hold 0, 1 or 2, so only slots 1 and 2 are counted; slot 0 stays zero.
        for (final int val : board)
            if (val > 0)
                ++counts[val];
        return counts;
    }

    //-------------------------------------------------------------------------

    @Override
    public Topology topology()
    {
        return topology;
    }

    //-------------------------------------------------------------------------

    @Override
    public boolean shouldResign(final int player)
    {
        // Does not need such behaviour
        return false;
    }

    //-------------------------------------------------------------------------

    @Override
    public void prepareForSearch()
    {
        // Not applicable
    }

    //-------------------------------------------------------------------------

    @Override
    public long lastHashDelta()
    {
        return 0;
    }

    //-------------------------------------------------------------------------

    @Override
    public Object query(final String property)
    {
        // No properties can be queried, so every query throws.
        throw new UnsupportedOperationException(); // Not applicable
    }

    //-------------------------------------------------------------------------

    @Override
    public void nullMove()
    {
        // A null move passes the turn without filling a cell, so it does not count as a ply.
        mover ^= 0x3; 
    }

    @Override
    public boolean supportsZobristHashing() 
    { 
       // Whether hashing is supported is decided by the shared domain check, not in this class.
       return DomainUtils.isHashSafe(this);
    }

  //-------------------------------------------------------------------------
}
