/*
 * Plays a two-colour stacking connection game. board[1] and board[2] mark the cells topped by
 * Yellow or Blue, board[0] marks empty cells, and height gives each stack's size. Ply 0 adds a
 * Yellow counter and ply 1 lets the second player choose a colour. After that, the side to move
 * either adds on an empty cell or moves a top counter onto an adjacent enemy stack of equal
 * height. Every move passes through advp, which turns player and colour together and tests both
 * colours for a goal connection: all three sides on a TriHex board, otherwise opposite edges.
 */
package game.edwards_drew.adere;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Option;
import aiai.core.action.hashless.Translate;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;

import java.util.List;
import java.util.Random;

import world.topology.TriHex;

public final class AdereGame extends BaseGame 
{
    /**
     * Boards and heights are indexed by colour, not by player; which player owns which colour is
     * settled by the choice on ply 1.
     */
    private static final int YELLOW = 1; // Mover is 1 or 2 according to colour
    private static final int BLUE = 2; // 3 is one's opp.
    /**
     * hhashes has MAX_HT + 1 height rows, covering heights 0 to MAX_HT.
     */
    static final int MAX_HT = 25;
    
    private Context2D context;
    private IBitBoard2D[] board;
    private int[] height;
    /**
     * The colour the mover may add or move; advp flips it on every turn.
     */
    private int colour; // determines actions available
    private long[][][] hhashes;
    /**
     * Goal cell sets: three sides on TriHex, or indices 1..4 for the rectangle's edges with index
     * 0 unused.
     */
    private IBitBoard2D[] goals;
    
    //-------------------------------------------------------------------------

    public AdereGame()
    {
        
    }

    @Override
    public final AdereGame deepCopy()
    {
        return new AdereGame(this);
    }
    
    /**
     * Copy constructor.
     */
    public AdereGame(final AdereGame that)
    {
        super(that);        
        // context, goals and hhashes are shared because nothing changes them after init; boards
        // and heights are copied.
        context = that.context;        
        board = new IBitBoard2D[that.board.length];
        for (int who = 0; who < board.length; ++who)
            if (that.board[who] != null)
                board[who] = that.board[who].deepCopy();        
        height = that.height.clone();
        colour = that.colour;
        goals = that.goals;
        hhashes = that.hhashes;
    }
    
    @Override
    public final void init(final Object resolver, final Object json) throws FactoryException
    {
        super.init(resolver, json);
         
        context = new Context2D(topology.dimensions());
        board = new IBitBoard2D[numPlayers+1];
        for (int who = 0; who < board.length; ++who)
            board[who] = context.createBitBoard2D();
        
        height = new int[topology.cellCount()];
        
        for (final int cell : topology.liveCells())
            board[0].set(cell); 
        
        if (topology instanceof TriHex)
        {
            // TriHex board: a group wins by touching all three sides.
            goals = new IBitBoard2D[]
            {
                context.createBitBoard2D(),
                context.createBitBoard2D(),
                context.createBitBoard2D()
            };
            
            // A cell lies on a side when both adjacency directions facing that side are missing
            // (-1).
            for (final int cell : topology.liveCells())
            {
                final int[] adj = topology.adjacencies()[cell];
                if (adj[0] == -1 && adj[5] == -1)
                    goals[0].set(cell);
                if (adj[1] == -1 && adj[2] == -1)
                    goals[1].set(cell);
                if (adj[4] == -1 && adj[3] == -1)
                    goals[2].set(cell);
            }
        }
        else
        {
            // Rectangular board: goals[1..4] are the four edges,
            // each colour connects goals[colour] to goals[colour + 2].
            goals = new IBitBoard2D[]
            {
                null, // no owner for 0
                context.createBitBoard2D(),
                context.createBitBoard2D(),
                context.createBitBoard2D(),
                context.createBitBoard2D()
            };
            
            final int COLS = topology.dimensions()[0];
            final int ROWS = topology.dimensions()[1];
            
            // For example, with 5 columns by 4 rows (20 cells): goals[1] = 0..4, goals[3] =
            // 15..19, goals[2] = {0,5,10,15}, goals[4] = {19,14,9,4}. Yellow therefore links the
            // first and last rows, and Blue the first and last columns.
            for (int col = 0; col < COLS; ++col)
            { 
                goals[1].set(col);
                goals[3].set(topology.cellCount() - 1 - col);
            }
            for (int row = 0; row < ROWS; ++row)
            {
                final int cell = row * COLS;
                goals[2].set(cell);
                goals[4].set(topology.cellCount() - 1 - cell);
            }
        }
        
        colour = YELLOW; // Yellow is first to play
    }
    
    /**
     * Generate and add all legal moves to the actions list.
     */
    @Override
    public final List<ActionInstance> generateActions()
    {
        // A non-empty cached list is returned as it is.
        if (!actions.isEmpty())
            return actions;
        
        // First 2 moves are Add + Option
        if (histCount == 0)
        {
            for (int cell = board[0].nextSetBit(0); cell >= 0; cell = board[0].nextSetBit(cell + 1))
                actions.add(new Add(cell));
            return actions;
        }
        else if (histCount == 1)
        {
            actions.add(new Option(YELLOW, "Choose Yellow"));
            actions.add(new Option(BLUE, "Choose Blue"));
            return actions;
        }

        for (int cell = board[0].nextSetBit(0); cell >= 0; cell = board[0].nextSetBit(cell + 1))
            actions.add(new Add(cell));
        
        // Translate runs from each stack topped by the mover's colour to a neighbour topped by the
        // other colour at the same height.
        for (int cell = board[colour].nextSetBit(0); cell >= 0; cell = board[colour].nextSetBit(cell + 1))
            for (final int ncell : topology.neighbours()[cell])
                if (board[colour ^ 3].get(ncell) && height[cell] == height[ncell])
                    actions.add(new Translate(cell, ncell));
        
        // A ForcedPass is added only when there is no empty cell and no equal-height enemy
        // neighbour.
        if (actions.isEmpty())
            actions.add(new ForcedPass());
        
        return actions;
    }
    
    @Override
    public final void applyAction(final ActionInstance ai)
    {
        hash ^= phashes[mover];
        // Dispatch is on the action's idx: 0 is Add, 1 Translate, 13 Option, and otherwise a pass.
        if (ai.idx() == 0)
        {
            doAdd(ai, true);
        }
        else if (ai.idx() == 1)
        {
            doTranslate(ai, true);
        }
        else if (ai.idx() == 13)
        {
            hash ^= chashes[colour];
            // After ply 0, player 2 is to move with colour Blue. Choosing Yellow sets colour to
            // Yellow, then advp turns play and colour, so player 1 moves next with Blue. Choosing
            // Blue keeps player 2 on turn with Blue. Either way Blue moves next, and the chooser
            // owns the chosen colour.
            if (((Option)ai).choice() == YELLOW)
            {
                colour = YELLOW;
                // No win check is needed here, since the board holds a single counter.
                advp(false);
            }
            else
            {
                colour = BLUE;
            }
            hash ^= chashes[colour];
        }
        else if (ai.isPass()) // has to be forced pass
        {
            // A pass still turns player and colour and re-tests for a win.
            advp(true);
        }
        hash ^= phashes[mover];
    }
    
    private final void doTranslate(final ActionInstance ai, final boolean doChecks)
    {
        // Counters only ever land on the other colour, so stacks alternate colours and removing
        // the top exposes the opponent's colour. For example, if from is Yellow over Blue at
        // height 2 and to is Blue at height 2, afterwards from is Blue at height 1 and to is
        // Yellow at height 3.
        int from = ai.fromCell(this);
        hash ^= hhashes[height[from]][colour][from];
        --height[from];
        hash ^= hhashes[height[from]][colour ^ 3][from];
        
        hash ^= hashes[colour][from];
        board[colour].clear(from);
        // An emptied stack returns to board[0] and can be added to again.
        if (height[from] == 0)
        {
            board[0].set(from);
        }
        else
        {
            hash ^= hashes[colour ^ 3][from];
            board[colour ^ 3].set(from);
        }
        
        final int to = ai.toCell(this);
        hash ^= hhashes[height[to]][colour ^ 3][to];
        ++height[to];
        hash ^= hhashes[height[to]][colour][to];
        
        hash ^= hashes[colour ^ 3][to];
        board[colour ^ 3].clear(to);
        hash ^= hashes[colour][to];
        board[colour].set(to);

        advp(doChecks);
    }
    
    private final void doAdd(final ActionInstance ai, final boolean doChecks)
    {
        final int to = ai.toCell(this);
        hash ^= hashes[colour][to];
        board[0].clear(to);
        board[colour].set(to);
        // The cell's height key switches from its current height to height 1 for the new counter's
        // colour.
        hash ^= hhashes[height[to]][colour ^ 3][to];
        height[to] = 1;
        hash ^= hhashes[height[to]][colour][to];

        advp(doChecks);
    }
    
    /**
     * Sets winner to who, and toggles chashes[who] into the hash, when colour col's counters link
     * the goals.
     */
    private final void checkWinner(final int col, final int who)
    {
        if (goals.length == 3)
        {
            // Each group touching side 0 is grown with accreteHex and wins if it also touches
            // sides 1 and 2; the first such group ends the search.
            final IBitBoard2D candidates = board[col].deepCopy();
            candidates.and(goals[0]);
            for (int cell = candidates.nextSetBit(0); cell >= 0; cell = candidates.nextSetBit(cell + 1))
            {
                IBitBoard2D island = context.createBitBoard2D(cell);
                BitBoard2DUtils.accreteHex(context, island, board[col]);
                if (goals[1].intersects(island) && goals[2].intersects(island))
                {
                    winner = who;
                    hash ^= chashes[who];
                    return;
                }
            }
        }
        else
        {// Rectangular boards work like Hex
            // All of col's counters on the starting edge are grown together, then tested against
            // the opposite edge goals[col + 2].
            final IBitBoard2D test = board[col].deepCopy();
            test.and(goals[col]); 
            BitBoard2DUtils.accreteHex(context, test, board[col]);
            if (test.intersects(goals[col + 2]))
            {
                winner = who;
                hash ^= chashes[who];
            }
        }
    }
    
    private void advp(final boolean doChecks)
    {
        // prevMover is kept so a win by the colour just played is credited to the player who
        // moved.
        final int prevMover = mover;
        advancePlayer();
        // After advancePlayer, colour must flip so it matches the new mover. The win check then
        // runs for the colour that has just moved, then for the colour now on turn, whose stones
        // a move can uncover.
        hash ^= chashes[colour];
        // Toggling chashes around the flip keeps the hash in step with colour.
        colour ^= 3;
        hash ^= chashes[colour];
        if (doChecks)
            checkWinner(colour ^ 3, prevMover);
        // The second check runs only if the first found no winner, so the side that moved wins
        // when both colours connect.
        if (doChecks && winner == 0)
            checkWinner(colour, mover);
    }
    
    //-------------------------------------------------------------------------

    @Override
    public final List<Skin> skins()
    {
        final List<Skin> skins = super.skins();
        skins.add(new RoundCounterSkin());
        return skins; 
    }
    
    @Override
    public String getPlayerName(int who)
    {
        // Before the colour choice, names carry no colour.
        if (histCount == 0)
        {
            return "Player 1";
        }
        else if (histCount == 1)
        {
            return "Player 2";
        }
        else
        {
            StringBuilder sb = new StringBuilder();
            sb.append("Player ").append(who);
            // From ply 2 on, mover and colour turn together, so whether they are equal stays
            // fixed. For example, after choosing Yellow, mover 1 has colour Blue, so player 1 is
            // Blue and player 2 Yellow.
            int col = mover == colour ? who : who ^ 3;
            sb.append(col == 1 ? "(Yellow)" : "(Blue)");
            return sb.toString();
        }
    }

    @Override
    public String stateDescription(final ViewerType viewerType, final int who)
    {
        // The viewer arguments are ignored, and the first two plies get fixed prompts.
        if (histCount == 0)
        {   // player 1 just needs to place piece
            return "Player 1 to place a Yellow piece";
        }
        else if (histCount == 1)
        {
            return "Player 2 to choose Yellow or Blue";
        }
        else
        {
            return super.stateDescription();
        }
    }
    
    @Override
    public List<DrawableItem> drawables(final ViewerType viewerType, final int viewer, final Object resolver)
    {
        final List<DrawableItem> drawables = super.drawables(resolver);
        
        // who is a colour index here, and each top counter is drawn with its stack height.
        for (int who = 1; who <= numPlayers; ++who)
            for (int cell = board[who].nextSetBit(0); cell >= 0; cell = board[who].nextSetBit(cell + 1))
                drawables.add(new DrawableItem(cell, RoundCounterSkin.key(height[cell], who)));
        
        return drawables;
    }
    
    @Override
    public int[] getOwnedPieceCounts()
    {
        // Cells are counted by top colour (index 0 empty), not by the number of counters in their
        // stacks.
        int[] counts = new int[board.length];
        
        for (int who = 0; who < board.length; ++who)
            if (board[who] != null)
                counts[who] = board[who].cardinality();
        
        return counts;
    }
    
    //-------------------------------------------------------------------------
    
    @Override
    public final void initHashes(final int pieceDim, final int boardDim, final int playerDim)
    {
        final Random r = HashGenerator.classRng(getClass());
        hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
        // Height keys are drawn between the piece keys and the player keys, so the call order
        // fixes every value.
        hhashes = HashGenerator.hashArray3D(r, MAX_HT + 1, pieceDim, boardDim);
        phashes = HashGenerator.hashArray1D(r, playerDim);
        // chashes serves both the colour (1 or 2) and the winning player in checkWinner.
        chashes = HashGenerator.hashArray1D(r, playerDim + 2);
    }
    

    @Override
    public void nullMove()
    {
        defaultNullMove();
    }

}// class AdereGame
