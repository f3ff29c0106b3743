/*
 * Holds the state of a two-player game on a cell topology. Four coloured pawns sit on cells, and
 * only the pawn whose colour is in colourToMove may move, whichever player is to move. A move
 * slides that pawn along a ray to an empty cell whose board colour differs from its own; it may
 * hop off the mover's own columns of that colour to go on. The move leaves a column owned by the
 * mover on the start cell and makes the destination cell's board colour the next colour to move.
 * After each move the actions are regenerated, and a player left with no move loses. A Zobrist
 * hash is updated step by step alongside every state change.
 */
package game.miyamoto.xerz;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Controller;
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
import aiai.core.utility.HashGenerator;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.board.BoardSkin;
import aiai.core.world.topology.Topology;

import game.GameController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Two-player game with four coloured pawns; the pawn to move is set by the colour of the cell the last move ended on.
 */
public final class Xerz implements Game
{
    public Xerz()
    {
    }

    @Override
    public final Xerz deepCopy()
    {       
        return new Xerz(this);
    }

    /**
     * Copies state for search. Board and pieces are cloned, so moves on the copy leave this game
     * untouched. The hash tables, topology, skin and config are shared by reference. The action
     * list is copied, but its cached hashes are dropped so the copy rebuilds them.
     */
    public Xerz(final Xerz that)
    {        
        super();
        
        //shallow
        this.histCount = that.histCount;
        this.mover = that.mover;
        this.actions.addAll(that.actions);
        this.actionHashes = null;
        this.winner = that.winner;
        this.debug = that.debug;
        this.hash = that.hash;
        this.lastHashDelta = that.lastHashDelta;
        this.topology = that.topology;
        this.skin = that.skin;
        this.hashes = that.hashes;
        this.phashes = that.phashes;
        this.chashes = that.chashes;
        this.config = that.config;
        
        //deep
        this.board = that.board.clone();       
        this.pieces = that.pieces.clone();
        this.colourToMove = that.colourToMove;                                                       
        this.colhashes = that.colhashes;
        this.vhashes = that.vhashes;
    }   
      
    /**
     * Reads topology, skin, start player and debug flag from the JSON, falling back to
     * mglDefaults, then builds the hash tables and the starting position. It must run before move
     * generation or drawing, because board, pieces and the hash tables are null until then.
     */
    @Override
    public final void init(final Object resolver,
                          final Object json) throws FactoryException
    {      
        this.config = json;

        final Map<String, Object> defaults = mglDefaults();

        //import and initialise the topology
        final Object topMap = JSONUtilities.searchValueForKey(json, "topology");

        // An existing topology is kept across repeated init calls; the skin is rebuilt each time.
        if (null == topology)
            topology = (Topology) GenericFactory.instance(this, topMap, "topology.SquareAll");        
                
        final Object skinMap = JSONUtilities.searchValueForKey(json, "skin");
        skin = (BoardSkin) GenericFactory.instance(this, skinMap, "skin.RectangleBoard");
        
        mover = (int) JSONUtilities.findLong(json, "startPlayer", defaults);
        debug = JSONUtilities.findBoolean(json, "debug", defaults);

        // A player and piece dimension of 3 leaves index 0 unused, so players 1 and 2 and the
        // colour index directly.
        initHashes(3, topology.cellCount(),3);
        lastHashDelta = 0;

        board=new int[topology.cellCount()];
        // pieces[c] holds the cell of the pawn of colour c; slot 0 is a -1 placeholder because
        // colours run from 1 to 4.
        pieces = new int[]{-1,5,16,58,47};
        colourToMove = 1;
    }

    @Override
    public final List<ActionInstance> generateActions()
    {
        // The list is cached until resetActions clears it, so repeated calls return the same list
        // object without searching again.
        if (!actions.isEmpty())
            return actions;
                      
        final int from = pieces[colourToMove];
        final BitSet visited = new BitSet(topology.cellCount());
        visited.set(from);
        final BitSet destinations = new BitSet(topology.cellCount());        
        // destinations is shared by every branch of the search, so each reachable cell gives
        // exactly one move, carrying the first hop path that reached it.
        recurseAddActions(visited,destinations,from,from,new int[]{});
        
        return actions;
    }
    
    @Override
    public Drawer getDrawer(final int cellSize, final int creaturePctSize,
            final EnumSet<DisplayFlag> flags)
    {
        return new XerzGameDrawer(this, cellSize, creaturePctSize, flags);
    }

    /**
     * Walks each ray from current outward, cell by cell. A cell holding the mover's own column of
     * the current colour ends the ray; if it is not already on the path, it becomes a hop point
     * searched again with its cell appended to via. Any other occupied cell also ends the ray. An
     * empty cell whose board colour is not the colour to move becomes a move from the original
     * cell, unless an earlier path already reached it.
     */
    private void recurseAddActions(final BitSet visited, final BitSet destinations, final int from, final int current, final int [] via)
    {        
        for (final int[] ray : topology.radials()[current])
        {
            for (final int to : ray)
            {
                if (canBounce(to))
                {
                    if (!visited.get(to))
                    {
                        visited.set(to);
                        // A fresh copy per branch keeps sibling paths from sharing one via array.
                        final int [] v = Arrays.copyOf(via, via.length+1);
                        v[v.length-1] = to;
                        recurseAddActions(visited, destinations, from, to, v);
                        // Clearing on return lets other branches hop through the same column,
                        // while a single path still cannot loop back through it.
                        visited.clear(to);   
                    }
                    break;    
                }
                else if (!isEmpty(to))
                    break;
                else if (!destinations.get(to) && BOARD_COLOURS[to] != colourToMove)
                {
                    destinations.set(to);
                    actions.add(new XerzMove(from, to, via));
                }                         
            }
        }
    }
    
    /**
     * A cell counts as empty only with no column and none of the four pawns on it; slot 0 of
     * pieces is not checked.
     */
    private boolean isEmpty(final int cell)
    {      
        return (board[cell] == 0 &&
                pieces[1] != cell &&
                pieces[2] != cell &&
                pieces[3] != cell &&
                pieces[4] != cell);
    }
    
    private boolean canBounce(final int cell)
    {
        // A hop is allowed only off a column owned by the player to move whose colour matches the
        // pawn to move.
        return (board[cell] == val(mover,colourToMove));
    }
    
    /**
     * Encodes a column as 1 to 4 for player 1 and 5 to 8 for player 2. Mover 2 with colour 3 gives
     * 7, which getCellColour maps back to 3 and getCellOwner to 2.
     */
    private static int val(final int mover, final int colour)
    {
        return ((mover-1) * 4) + colour;
    }
    
    /**
     * Each state change is paired with XORs of its hash keys. The order matters: the column and
     * pawn keys must read colourToMove before it is replaced, and the player key is toggled out
     * before the player switch and in after it.
     */
    private final void applyAction(final ActionInstance ai)
    {
        final int from = ai.fromCell(this);
        final int to = ai.toCell(this);           
        
        hash ^= colhashes[mover][colourToMove][from]; 
        // The start cell gets a column of the mover and the moving colour, so later moves of that
        // colour by this player can hop off it.
        board[from] = val(mover,colourToMove);
        hash ^= hashes[colourToMove][from]; 
   
        pieces[colourToMove] = to;
        hash ^= hashes[colourToMove][to];        
        
        hash ^= hashes[0][from];
        // The next pawn to move is the one whose colour matches the board colour of the
        // destination cell.
        colourToMove = BOARD_COLOURS[to];
        hash ^= hashes[0][to];

        
        hash ^= phashes[mover];
        advancePlayer();        
        hash ^= phashes[mover];          
    }

    /**
     * Runs after every move with mover already switched. If the new mover has no moves, the other
     * player (mover ^ 3) wins and the matching key is folded into the hash.
     */
    private void resetActions()
    {
        actions.clear();
        actionHashes= null;
        
        generateActions();
        if (actions.isEmpty())
        {
            winner = mover ^ 3;
            hash ^= chashes[mover];               
        }       
    }

    @Override
    public final List<Skin> skins()
    {
        final List<Skin> skins = new ArrayList<>();
        skins.add(skin);
        skins.add(new PawnSkin());
        skins.add(new ColumnSkin());
        return skins;
    }

    @Override
    public List<DrawableItem> drawables(final ViewerType viewerType, final int viewer, final Object resolver)
    {
        // Board-skin keys come first at cell -1, then one column disc per occupied cell, then all
        // four pawns. The pawn to move uses the plain key and the others the "x" variant.
        final List<DrawableItem> drawables = drawables(resolver);
        for (final int cell : topology.liveCells())
        {
            if (board[cell] == 0)
                continue;
            final String key = ColumnSkin.key(getCellOwner(cell),getCellColour(cell));
            drawables.add(new DrawableItem(cell, key));
        }
        for (int col = 1; col <= 4; ++col)
        {
            final String key = PawnSkin.key(col) + ((col == colourToMove) ? "" : "x");
            drawables.add(new DrawableItem(pieces[col], key));
        }        
        return drawables;
    }
  
    private int getCellColour(final int cell)
    {
        // Values 5 to 8 are player 2's columns, so subtracting 4 gives colour 1 to 4; 0 stays 0.
        return (board[cell] > 4) ? board[cell]-4 : board[cell];
    }

    private int getCellOwner(final int cell)
    {
      if (board[cell] == 0)
          return 0;
      if (board[cell] <= 4)
          return 1;
      return 2;
    }

    @Override
    public int[] getOwnedPieceCounts()
    {
       // Only occupied cells are counted, so index 0 stays 0 while indexes 1 and 2 hold each
       // player's column count.
       final int [] results = new int[3];
       
       for (int cell = 0; cell < board.length; ++cell)
          if (this.board[cell] != 0)
             ++results[getCellOwner(cell)];
       return results;  
    }
         
    /**
     * hashes has five rows over the cells: row 0 is toggled at each move's from and to cells, and
     * rows 1 to 4 mark the cells of each colour's pawn. colhashes is indexed by player, colour and
     * cell. phashes and chashes are indexed by player number.
     */
    private final void initHashes(final int pieceDim, final int boardDim,final int playerDim)
    {
            final Random r = HashGenerator.classRng(this.getClass());

            hashes = HashGenerator.hashArray2D(r, 5, boardDim);
            vhashes = HashGenerator.hashArray1D(r, boardDim);
            colhashes = HashGenerator.hashArray3D(r, pieceDim,5,boardDim);
            phashes = HashGenerator.hashArray1D(r, playerDim);
            chashes = HashGenerator.hashArray1D(r, playerDim +2);
    }

    @Override
    public int getOwner()
    {
        return mover;
    }

    @Override
    public String getPlayerName(int who)
    {
        return AgentColour.forIndex(who).displayName;        
    }
    
    @Override
    public final String getOwnerName()
    {
        return getPlayerName(mover);
    }

    @Override
    public int numActions()
    {
        // Generating first makes index-based calls work even before any explicit generateActions
        // call.
        generateActions();
        return actions.size();
    }

    @Override
    public String actionDescription(final int n)
    {
        generateActions();
        return actions.get(n).notation(this);
    }

    @Override
    public void applyNthAction(final int n)
    {
        
        generateActions();
        final ActionInstance ai = actions.get(n);

        applyActionOrIndex(n, ai);
    }

    /**
     * If applyAction left the hash unchanged, the action's own delta is used when it offers one;
     * -1 means it has none. Any exception is printed and sets winner to -4, which makes the game
     * terminal and scores 0 for both players.
     */
    @Override
    public void applyActionOrIndex(final int n, final ActionInstance action)
    {
        try
        {
            final long oldHash = hash;

            applyAction(action);

            if (oldHash == hash)
            {
                //take the hash delta from the action, if it provides one
                final long temp = action.relativeHash(null);

                if (temp != -1)
                {
                    hash ^= temp;
                }
            }

            ++histCount;
            // XOR-ing lastHashDelta onto the new hash gives back the previous one.
            lastHashDelta = (oldHash ^ hash);
            // This must come last, because it reads the mover already switched by applyAction.
            resetActions();
        }
        catch (final Exception e)
        {
            System.out.println(stateDebug());
            e.printStackTrace();
            winner = -4;
        }
    }

    @Override
    public void reify()
    {

    }

    @Override
    public long getSeed()
    {
        return -1;
    }

    @Override
    public Controller getController(final int width, final int height)
    {
        return new GameController(this, width, height);
    }

    @Override
    public Topology topology()
    {
        return this.topology;
    }


    /**
     * Plays uniformly random moves until the game ends. A non-terminal position with no moves is
     * reported as an error, and the playout stops there.
     */
    @Override
    public void evaluate()
    {
        final ThreadLocalRandom r = ThreadLocalRandom.current();
        try
        {
            while (!isTerminal())
            {
                int numActions = numActions();

                if (numActions == 0)
                {
                    throw new UnsupportedOperationException(
                            "No moves available, but game not in terminal state." + stateDebug()
                                    + "\n" + toString());
                }
                final int moveIndex = r.nextInt(numActions);
                applyNthAction(moveIndex);
            }

        }
        catch (final Throwable t)
        {
            System.out.println(stateDebug());
            t.printStackTrace();
        }
    }

    private String stateDebug()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("\nAvailable Moves {");
        try
        {
            final int n = numActions();
            for (int i = 0; i < n; ++i)
            {
                sb.append(actionDescription(i)).append(",");
            }
        }
        catch (final Throwable t)
        {
            sb.append("error - not available");
        }
        sb.append("}");
        sb.append("\nHistory: " + histCount + " moves");
        sb.append("\nHash: " + hash);

        return sb.toString();
    }

    private void advancePlayer()
    {
        // XOR with 3 swaps 1 and 2.
        mover ^= 3;
    }

    @Override
    public boolean isTerminal()
    {
        if (winner != 0)
        {
            return true;
        }
        return false;
    }

    @Override
    public int mcScore(final int who)
    {
        // No winner, or an error code such as -4, scores 0; otherwise the winner gets 1 and the
        // other player -1.
        if (winner <= 0)
            return 0;
        
        return (winner == who) ? 1 : -1;       
    }
    
    @Override
    public String stateDescription(final ViewerType vt, final int who)
    {          
        return stateDescription();        
    }
    
    private String stateDescription()
    {
        if (isTerminal())
        {
            // A winner of 0 or less is turned into a table index by negating it, so -4 reads entry
            // 4.
            if (winner <= 0)
                return STATE_DESCRIPTIONS[-winner];
            
            final String pname = getPlayerName(winner);
            return pname + " won";
        }

        final String pname = getOwnerName();
        return pname + " to move";
    }

    private List<DrawableItem> drawables(final Object resolver)
    {
        final List<DrawableItem> results = new ArrayList<>();
        for (final String s : this.skin.displayKeys(null))
        {
            results.add(new DrawableItem(-1, s));
        }
        return results;
    }

    @Override
    public long hash()
    {
        return hash;
    }

    /**
     * Uses the action's own delta when it gives one. Otherwise it applies the move to a copy and
     * caches the XOR of the two hashes. A cached 0 counts as not yet computed, and the cache is
     * reallocated when it is missing or too short.
     */
    @Override
    public long relativeActionHash(final int index)
    {
        final long h = generateActions().get(index).relativeHash(this);

        if (h != -1)
        {
            return h;
        }

        if ((actionHashes == null) || (index >= actionHashes.length))
        {
            actionHashes = new long[numActions()];
        }
        if (actionHashes[index] == 0)
        {
            final Xerz g = this.deepCopy();
            g.applyNthAction(index);
            actionHashes[index] = hash() ^ g.hash();
        }
        return actionHashes[index];
    }

    @Override
    public boolean isHeuristic()
    {
        return false;
    }

    @Override
    public Object config()
    {
        return this.config;
    }

    @Override
    public String getInitialStateDescription()
    {
        return "";
    }

    @Override
    public int[] recommendedMoveOrder(final int searchPlayer, final int maxDepth,
                                     final int currentDepth, final int numVisits)
    {
        // The search gets a fresh random ordering of all current moves each time.
        return FastMaths.randomPermutation(ThreadLocalRandom.current(), numActions());
    }

    @Override
    public double[] randomActionWeights()
    {
        return FastMaths.flatDistribution(numActions());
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

    @Override
    public boolean shouldResign(final int player)
    {
        return false;
    }

    @Override
    public void prepareForSearch()
    {

    }

    @Override
    public long lastHashDelta()
    {
        return lastHashDelta;
    }

    @Override
    public Object query(final String property)
    {
        // Only "OwnedPieceCounts" is answered; any other property throws.
        if (property.equals("OwnedPieceCounts"))
           return getOwnedPieceCounts();
        
        throw new UnsupportedOperationException();
    }

    @Override
    public final int historyCount()
    {
        return histCount;
    }

    /**
     * Passes the turn without moving a pawn: only the player key changes and colourToMove stays
     * the same. Actions are regenerated, so the new mover can lose here if it has no moves.
     */
    private final void defaultNullMove()
    {
        hash ^= phashes[mover];
        advancePlayer();        
        hash ^= phashes[mover];   
        
        ++histCount;
        resetActions();        
    }

    @Override
    public boolean supportsZobristHashing()
    {
        return true;
    }

    @Override
    public boolean isFogOfWar()
    {
        return false;
    }
    
    @Override
    public String describeMe()
    {
        return JSONUtilities.stringObject(JSONUtilities.stringKV("type","game"),
                            JSONUtilities.stringKV("name",name()));
    }
    
    @Override
    public Map<String, Object> mglDefaults()
    {
        final Map<String, Object> defaults = new HashMap<>();
        defaults.put("detail.name", getClass().getSimpleName());
        defaults.put("type.movement", "turnBased");
        defaults.put("debug", Boolean.FALSE);
        defaults.put("type.realtime", Boolean.FALSE);
        defaults.put("type.timeStep", 0);
        defaults.put("startPlayer",1);
        defaults.put("numPlayers", 2);
        defaults.put("playoutMoveLimit", -1);
        defaults.put("search.gameMoveLimit", -1);

        return defaults;
    }

    @Override
    public int numAgents()
    {
        return 2;
    }
    
    @Override
    public String name()
    {
      return "Xerz";
    }

    @Override
    public void nullMove()
    {
        defaultNullMove();
    }

    private Topology topology;
    /**
     * Column value per cell: 0 for none, 1 to 4 for player 1's columns by colour, 5 to 8 for
     * player 2's.
     */
    private int[] board;
    private int[] pieces;
    /**
     * Colour 1 to 4 of the only pawn that may move next.
     */
    private int colourToMove;
        
    private int histCount;
    private int mover;
    /**
     * 0 while play goes on, 1 or 2 once a player has won, negative after an error.
     */
    private int winner;
    private boolean debug;
    private BoardSkin skin;
    private Object config;

    /**
     * Per-index cache for relativeActionHash, where 0 means not yet computed; reset to null
     * whenever the actions change.
     */
    private long[] actionHashes = null;
    private long[][] hashes;
    private long[] phashes, chashes;
    private long[][][] colhashes;
    private long[] vhashes;
    private long hash;
    private long lastHashDelta;

    /**
     * Legal moves for the current position; generateActions returns this list itself, and
     * resetActions clears it.
     */
    private final List<ActionInstance> actions = new ArrayList<>();

    //piece colours
    private static final int BLUE = 1;
    private static final int PURPLE = 2;
    private static final int RED = 3;
    private static final int GREEN = 4;
    
    //colour of each board cell
    private static final int [] BOARD_COLOURS = new int [] { 
        BLUE,GREEN,BLUE,GREEN,BLUE,GREEN,BLUE,GREEN,
        PURPLE,RED,PURPLE,RED,PURPLE,RED,PURPLE,RED,
        BLUE,GREEN,BLUE,GREEN,BLUE,GREEN,BLUE,GREEN,
        PURPLE,RED,PURPLE,RED,PURPLE,RED,PURPLE,RED,
        BLUE,GREEN,BLUE,GREEN,BLUE,GREEN,BLUE,GREEN,
        PURPLE,RED,PURPLE,RED,PURPLE,RED,PURPLE,RED,
        BLUE,GREEN,BLUE,GREEN,BLUE,GREEN,BLUE,GREEN,
        PURPLE,RED,PURPLE,RED,PURPLE,RED,PURPLE,RED};
}
