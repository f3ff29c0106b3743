/*
 * Plays a two-player connection game on hex bitboards. board[0] holds the empty interior cells
 * that may be filled, board[1] and board[2] hold each player's stones, and edge holds the boundary
 * cells that score. generateActions, numActions and applyNthAction share one ordering: Adds by
 * ascending cell, then one SwapSides or pass. Moves are therefore applied by index rather than by
 * ActionInstance. Each move keeps the incremental hash in step with the mover and the pass count,
 * and numPlayers consecutive passes end the game with calcScores deciding the winner. evaluate
 * instead fills the remaining cells at random and scores the result.
 */
package game.eaea.star;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.SwapSides;
import aiai.core.action.hashless.VoluntaryPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;

import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import world.piece.skin.GoStoneSkin;

public final class StarGame extends BaseGame 
{
    
    private Context2D context;
    private IBitBoard2D[] board;
    /**
     * Boundary cells are never playable; they count only when a group's one-ring neighbourhood
     * reaches them.
     */
    private IBitBoard2D edge; // for scoring
    
    /**
     * L[d] and R[d] are the directions on either side of d, (d+5)%6 and (d+1)%6, so L[0]=5 and
     * R[5]=0 wrap around.
     */
    private static final int[] L = {5,0,1,2,3,4};
    private static final int[] R = {1,2,3,4,5,0};
    
    //-------------------------------------------------------------------------

    public StarGame()
    {
        
    }

    @Override
    public final StarGame deepCopy()
    {
        return new StarGame(this);
    }
    
    /**
     * Copy constructor.
     */
    public StarGame(final StarGame that)
    {
        super(that);        
        // context and edge are shared with the source because nothing after init changes them;
        // only the boards are deep-copied, so moves on the copy leave the source alone.
        context = that.context;
        board = new IBitBoard2D[that.board.length];
        for (int who = 0; who < board.length; ++who)
            board[who] = that.board[who].deepCopy();
        edge = that.edge;
    }
    
    @Override
    public final void init(final Object resolver, final Object json) throws FactoryException
    {
        super.init(resolver, json);
         
        context = new Context2D(topology.dimensions());
            
        edge = context.createBitBoard2D();
        
        // Index 0 is the set of empty playable cells, and 1..numPlayers are the stones.
        board = new IBitBoard2D[numPlayers+1];
        for (int who = 0; who < board.length; ++who)
            board[who] = context.createBitBoard2D();
        
        for (final int cell : topology.liveCells())
        {
            // Cells with at most four neighbours (the rim of the live area) go only to edge, so no
            // Add is ever generated there; every other live cell starts empty in board[0].
            if (topology.neighbours()[cell].length <= 4)
                edge.set(cell); // edge of the live-cells area
            else
                board[0].set(cell); // valid Add area
        }
    }
            
    @Override
    public final List<ActionInstance> generateActions()
    {
        if (!actions.isEmpty())
            return actions;
        
        // Add order follows the ascending set bits of board[0], which applyNthAction reproduces
        // with nthSetBit; changing the order here breaks index-based play.
        for (int cell = board[0].nextSetBit(0); cell >= 0; cell = board[0].nextSetBit(cell + 1))
            actions.add(new Add(cell));
        
        // On the second ply the second player may take over the first stone, the lowest set bit of
        // board[1]; from then on a pass is always offered.
        if (histCount == 1)
            actions.add(new SwapSides(board[1].nextSetBit(0)));
        else if (histCount > 1)
            actions.add(VoluntaryPass.CONST);
        
        return actions;
    }
    
    @Override
    public int numActions()
    {
        // Counts match generateActions: on ply 0 only Adds, afterwards Adds plus one extra swap or
        // pass. Any nonzero winner, including -1 for a draw, leaves no moves.
        if (winner == 0)
            return board[0].cardinality() + Math.min(histCount, 1);
        else
            return 0;
    }
    
    @Override
    public void applyNthAction(final int n)
    {
        // The saved hash lets lastHashDelta hold exactly the bits this move toggled.
        long saveH = hash;
        
        // An index below the empty-cell count picks the nth empty cell. For example, with 10 empty
        // cells n=3 adds at the fourth, while n=10 is the swap on ply 1 or a pass later.
        if (n < board[0].cardinality())
        {
            doAdd(board[0].nthSetBit(n));
        }
        else if (histCount == 1) // assumes SwapSides is always at n == #Add moves
        {
            doSwap();            
        }
        else
        {
            doPass();
        }
        
        lastHashDelta = hash ^ saveH;
        
        ++histCount;

        // The cached action list and its hashes describe the previous position, so both are
        // dropped.
        actions.clear();
        actionHashes = null;
    }
    
    @Override
    public void applyActionOrIndex(final int n, final ActionInstance action)
    {
        // The action object is ignored; n alone selects the move, so it must come from the
        // ordering of generateActions.
        applyNthAction(n);
    }
    
    @Override
    public void applyAction(final ActionInstance ai)
    {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " does not support ActionInstances efficiently.  Call applyNthAction directly.");
    }
    
    //-------------------------------------------------------------------------

    private void doAdd(final int to)
    {        
        // Each move XORs out the old pass-count and mover keys, changes the board, then XORs in
        // the new ones, keeping hash consistent with both.
        hash ^= chashes[consecutivePasses];
        hash ^= phashes[mover];
        
        hash ^= hashes[mover][to];
        board[mover].set(to);
        // The cell leaves the empty set, so it is never offered again.
        board[0].clear(to);
        
        consecutivePasses = 0;
        
        // Advance to the Next Player
        advancePlayer();
        
        hash ^= phashes[mover];
        hash ^= chashes[consecutivePasses];
    }

    private void doSwap()
    {
        hash ^= chashes[consecutivePasses];
        hash ^= phashes[mover];
        
        // On ply 1 the first player's single stone is the only set bit in board[1].
        final int to = board[1].nextSetBit(0);
        
        hash ^= hashes[1][to];
        // board[0] is untouched: the cell changes owner but stays occupied.
        board[1].clear(to);
        hash ^= hashes[mover][to];
        board[mover].set(to);
        consecutivePasses = 0;
        
        // Advance to the Next Player
        advancePlayer();
        
        hash ^= phashes[mover];
        hash ^= chashes[consecutivePasses];
    }
    
    private void doPass()
    {        
        hash ^= chashes[consecutivePasses];
        hash ^= phashes[mover];
        
        // Only passes accumulate; an Add or swap resets consecutivePasses to 0.
        ++consecutivePasses;
        
        // The winner is set before the mover advances, so the final position has winner set and
        // numActions returns 0.
        if (consecutivePasses >= numPlayers)
            calcWinner();
                
        // Advance to the Next Player
        advancePlayer();
        
        hash ^= phashes[mover];
        hash ^= chashes[consecutivePasses];
    }
    
    private void calcWinner()
    {
        int[] scores = calcScores();
        
        // Equal scores give winner = -1, a draw.
        if (scores[1] > scores[2])
            winner = 1;
        else if (scores[2] > scores[1])
            winner = 2;
        else
            winner = -1;
    }

    /**
     * For each player, takes the lowest remaining stone, grows it into its connected group with
     * accreteHex, removes that group from a working copy and scores it, until no stones remain.
     * Index 0 of the result stays 0.
     */
    private int[] calcScores()
    {
        int[] scores = new int[numPlayers + 1];
        
        int cell;
        for (int who = 1; who <= numPlayers; ++who)
        {
            IBitBoard2D temp = board[who].deepCopy();
            cell = temp.trailingZeros();
            while (!temp.isEmpty())
            {
                IBitBoard2D island = context.createBitBoard2D(cell);
                BitBoard2DUtils.accreteHex(context, island, board[who]);
                temp.andNot(island);
                
                // each group scores the edge cells it touches, less two
                island = island.allHexAdjacentInclusive(context);
                // The group grown by one ring, restricted to edge, gives the boundary cells it
                // touches.
                island.and(edge);
                int size = island.cardinality();
                
                // For example, a group whose ring reaches 5 edge cells adds 3, and one reaching
                // only 2 adds nothing.
                scores[who] += Math.max(size - 2, 0);
                
                cell = temp.trailingZeros();
            }
        }
        
        return scores;
    }
        
    /**
     * Random playout that mutates boards and mover directly without updating the hash, then sets
     * winner from the filled board.
     */
    @Override
    public void evaluate()
    {
        ThreadLocalRandom r = ThreadLocalRandom.current();
        
        // A pending swap is always taken in playouts.
        if (histCount == 1)
        {
            doSwap();
        }
        
        while (!board[0].isEmpty())
        {
            final int numActions = board[0].cardinality();
            final int cell = board[0].nthSetBit(r.nextInt(numActions));
            // off rotates the starting direction, so when several directions match, the one chosen
            // is random.
            final int off = r.nextInt(6);  // randomise which direction is forward
            
            for (int i = 0; i < 6; ++i)    // match next space, if possible
            {
                // d = (i + off) mod 6; for example, off=4 and i=3 give d=1.
                final int d = i + off < 6 ? i + off : i + off - 6;
                final int fwd = topology.adjacencies()[cell][d];
                final int left = topology.adjacencies()[cell][L[d]];
                final int right = topology.adjacencies()[cell][R[d]];
                
                // Directions where any of the three neighbours is off the board are skipped.
                if (fwd < 0 || left < 0 || right < 0)
                    continue;
                
                // If the opponent (mover ^ 3 for players 1 and 2) holds both cells flanking
                // direction d and the cell beyond is empty, the mover takes cell and the opponent
                // takes fwd at once. Two stones are placed, so the mover stays the same.
                if (board[0].get(fwd) && board[mover ^ 3].get(left) && board[mover ^ 3].get(right))
                {
                    board[mover].set(cell);
                    board[0].clear(cell);
                    board[mover ^ 3].set(fwd);
                    board[0].clear(fwd);
                    break;
                }
            }
            
            // A still-empty cell means no direction matched: the mover takes it alone and the turn
            // passes.
            if (board[0].get(cell)) // didn't find a pair
            {
                board[mover].set(cell);
                board[0].clear(cell);
                mover ^= 3; 
            }
        }
        
        calcWinner();
    }
    
    //-------------------------------------------------------------------------

    @Override
    public final List<Skin> skins()
    {
        final List<Skin> skins = super.skins();
        skins.add(new GoStoneSkin());
        return skins; 
    }
    
    @Override
    public final String stateDescription()
    {
        int[] scores = calcScores();
        // Scores are computed from the current boards, so partial scores show mid-game.
        return super.stateDescription() + "<br/>w=" + scores[1] + ", b=" + scores[2];
    }
    
    @Override
    public final List<DrawableItem> drawables(final Object resolver)
    {
        final List<DrawableItem> drawables = super.drawables(resolver);
        
        for (int who = 1; who <= numPlayers; ++who)
            for (int cell = board[who].nextSetBit(0); cell >= 0; cell = board[who].nextSetBit(cell + 1))
                drawables.add(new DrawableItem(cell, GoStoneSkin.key(who)));

        return drawables;
    }
    
    @Override
    public int[] getOwnedPieceCounts()
    {
        // Index 0 counts empty playable cells; the others count each player's stones.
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
        // Keys are drawn in a fixed order from one generator, so reordering these calls changes
        // every value.
        final Random r = HashGenerator.classRng(getClass());
        hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
        phashes = HashGenerator.hashArray1D(r, playerDim);
        // chashes is indexed by consecutivePasses in doAdd, doSwap and doPass.
        chashes = HashGenerator.hashArray1D(r, playerDim + 2);
    }

    @Override
    public void nullMove()
    {
        defaultNullMove();
    }


}// class StarGame
