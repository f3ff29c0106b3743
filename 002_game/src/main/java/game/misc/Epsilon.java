/*
 * Runs a two-player line-making game on per-player bitboards. Opening turns add pieces; after
 * that, each move slides one of the mover's pieces along an empty ray and then either drops a new
 * piece on the cell passed just before the destination or, once the mover is at the piece cap,
 * forces a shift of another own piece onto that cell. generateActions picks the action builder
 * from turnType. applyAction updates the bitboards, the per-turn cells and turnType, tests the
 * mover for five in a row, and hands over the turn after the second move. The Zobrist hash covers
 * the pieces, the mover and every per-turn field, which are taken out and put back around each
 * change.
 */
package game.misc;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Translate;
import aiai.core.domain.Domain;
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

import world.piece.skin.GoStoneSkin;

/**
 * <p>Model of the Epsilon game.</p>
 */
public final class Epsilon extends BaseGame
{
    //-------------------------------------------------------------------------

    /**
     * Translate a piece, remembering the cell passed just before its destination
     */
    private static final class MoveVia extends Translate
    {
        /**
         * Cell on the ray just before the destination; it receives the new piece or becomes the
         * target of the forced shift.
         */
        final int via;

        public MoveVia(final int from, final int to, final int via)
        {
            super(from, to);
            this.via = via;
        }
    }

    /**
     * Translate just one piece
     */
    private static final class Follow extends Translate
    {
        public Follow(final int from, final int to)
        {
            super(from, to);
        }

        @Override
        public String notation(final Domain resolver)
        {
            // The "..." prefix shows that this shift continues the slide just made, rather than
            // being a separate move.
            return "..." + super.notation(resolver);
        }
    }

    /** Maximum number of pieces a player can have without having to pair a shift  */
    private static final int MAX_PIECES = 15;
    
    /** Turn types */
    private static final int TT_ADD    = 0;
    private static final int TT_MOVE   = 1;
    private static final int TT_SHIFT  = 2;

    //-------------------------------------------------------------------------

    /**
     * Piece presence bitboard, per player
     */
    private IBitBoard2D[] board;

    /**
     * Game context for the bitboards
     */
    private Context2D context;

    /**
     * Follow cell for current move
     */
    private int followCell;

    /**
     * Move cell for current move
     */
    private int moveCell;

    /**
     * Last move cell for current turn
     */
    private int lastMoveCell;

    /**
     * Last follow cell for current turn
     */
    private int lastFollowCell;

    /**
     * Move count within a turn
     */
    private int moveCount;

    /**
     * Turn type
     */
    private int turnType;

    /** Zobrist hashes for last move cell */
    private long[] lastMhashes;
    
    /** Zobrist hashes for last follow cell */
    private long[] lastFhashes;
    
    /** Zobrist hashes for move cell */
    private long[] mhashes;

    /** Zobrist hashes for follow cell */
    private long[] fhashes;

    /** Zobrist hashes for current move count */
    private long[] cthashes;

    /** Zobrist hashes for current turn type */
    private long[] tthashes;

    //-------------------------------------------------------------------------

    public Epsilon()
    {
    }

    @Override
    public Epsilon deepCopy()
    {
        // Copies through the copy constructor, so the copy gets its own bitboards.
        return new Epsilon(this);
    }

    @Override
    public final void init(final Object resolver, final Object json) throws FactoryException
    {
        super.init(resolver, json);

        // One context sized to the topology serves every bitboard and is shared, not copied, by
        // deep copies.
        context = new Context2D(topology.dimensions());
        // Slots are indexed by player number 1 and 2; slot 0 is created but nothing in this class
        // sets a bit in it.
        board = new IBitBoard2D[]
        { 
          context.createBitBoard2D(), 
          context.createBitBoard2D(), 
          context.createBitBoard2D() 
        };

        // Starting at 1 makes the first turn a single action: the increment in applyAction reaches
        // 2 at once, which ends the turn.
        moveCount    = 1;
        turnType     = TT_ADD;
        // -1 means "no cell"; the hash arrays are offset by one, so -1 hashes at index 0.
        moveCell     = -1;
        followCell   = -1;
        lastMoveCell   = -1;
        lastFollowCell = -1;
    }

    /**
     * Copy constructor
     * @param that the game to be copied
     */
    public Epsilon(final Epsilon that)
    {
        super(that);
        context        = that.context;
        // The bitboards are deep copied so moves on the copy leave the source untouched; the
        // context and hash tables are shared because nothing here writes them after init and
        // initHashes.
        board          = new IBitBoard2D[] { that.board[0].deepCopy(), that.board[1].deepCopy(), that.board[2].deepCopy() };
        moveCell       = that.moveCell;
        followCell     = that.followCell;
        lastMoveCell   = that.lastMoveCell;
        lastFollowCell = that.lastFollowCell;
        moveCount      = that.moveCount;
        turnType       = that.turnType;

        // IMPORTANT : must be careful to propagate the Zobrist hashes from the source object...
        lastMhashes   = that.lastMhashes;
        lastFhashes   = that.lastFhashes;
        mhashes       = that.mhashes;
        fhashes       = that.fhashes;
        cthashes      = that.cthashes;
        tthashes      = that.tthashes;
    }

    //-------------------------------------------------------------------------

    @Override
    public final String stateDescription() 
    {
        // Once the game is over, the base class text is used instead of the turn prompt.
        if (isTerminal())
        {
            return super.stateDescription();
        }
        
        final StringBuilder sb = new StringBuilder();
        sb.append( mover==1 ? "White to " : "Black to ");

        // The first three plies are described as adds, matching the TT_ADD turns at the start.
        if (histCount < 3)
        {
             sb.append("add a piece");
        }
        else if (followCell >= 0)
        {
            // A set followCell means a slide of this turn is waiting for its forced shift onto
            // that cell.
            sb.append("shift a piece to " + topology.cellToDescription( followCell ));
        }
        else
        {
            // Same cap test as in applyAction: at MAX_PIECES or more, a slide is followed by a
            // shift instead of an added piece.
            final int count = board[mover].cardinality();
            if (count >= MAX_PIECES)
                sb.append("move (then shift)");
            else
                sb.append("move (and add)");
        }

        return sb.toString();
    }

    
    @Override
    public final List<ActionInstance> generateActions()
    {
        // A non-empty list is treated as already built for this state and returned unchanged.
        if (actions.size() > 0)
            return actions;

        switch (turnType)
        {
            case TT_ADD:     addMoves();      break;
            case TT_MOVE:    slideMoves();    break;
            case TT_SHIFT:   relocateMoves(); break;
        }

        // With nothing legal, the only option is a pass, which applyAction scores as a loss for
        // the mover.
        if (actions.isEmpty())
            actions.add(new ForcedPass());

        return actions;
    }

    /**
     * Builds the forced shifts: any own piece not among this turn's moved or target cells may jump
     * to the cell the last slide passed through.
     */
    private final void relocateMoves()
    {
        int cell;
        for (cell = board[mover].nextSetBit(0); cell >= 0; cell = board[mover].nextSetBit(cell + 1))
        {
            // The four recorded cells are excluded, so neither a piece that just slid nor one that
            // was just shifted can be the one shifted now.
            if (cell == followCell)    continue;
            if (cell == moveCell)      continue;
            if (cell == lastMoveCell)  continue;
            if (cell == lastFollowCell)continue;
            
            // moveCount is not advanced until the shift is done, so 0 means the shift belongs to
            // the first move of the turn and 1 to the second.
            actions.add(new Follow(cell, moveCount==0?followCell:lastFollowCell));
        }
    }

    private final void addMoves()
    {
        // After the opening ply, any empty live cell is a legal add.
        if (histCount != 0)
        {
            for (final int cell : topology.liveCells())
            {
                if (isEmpty(cell))
                    actions.add(new Add(cell));
            }
            return;
        }
        
        // First move
        final int centre = topology.calcCellId(topology.dimensions()[0]/2, topology.dimensions()[1]/2);
        // On the very first ply the centre is barred; for example, dimensions 19 by 19 give
        // calcCellId(9, 9).
        for (final int cell : topology.liveCells())
        {
            if (cell == centre)
                continue;
            if (isEmpty(cell))
                actions.add(new Add(cell));
        }
    }

    /**
     * Builds slides for each own piece and direction, with one action for every empty ray cell
     * from index 1 up to the first occupied cell.
     */
    private final void slideMoves()
    {
        int cell, d, ridx;
        for (cell = board[mover].nextSetBit(0); cell >= 0; cell = board[mover].nextSetBit(cell + 1))
        {
            // A piece shifted earlier in this turn may not slide again.
            if (cell == lastFollowCell) 
                continue;

            for (d = 0; d < topology.numDirections(); d++)
            {
                final int[][][] rad = topology.radials();
                final int[] ray = rad[cell][d];
                // A ray shorter than two has no index-1 destination, so it yields nothing.
                if (ray.length < 2) 
                    continue;

                // If the first ray cell is taken, the piece cannot pass through it, so no
                // destination along that ray is open.
                if (notEmpty(ray[0])) 
                    continue;

                for (ridx = 1; ridx < ray.length; ridx++)
                {
                    if (notEmpty(ray[ridx]))
                        break;
                    // The via cell is always the ray cell just before the destination, which is
                    // where the new piece or the shift will land.
                    actions.add(new MoveVia(cell, ray[ridx], ray[ridx-1]));
                }
            }
        }
    }

    /**
     * A cell is empty only if neither player's bitboard has it set.
     */
    private final boolean isEmpty(final int cell)
    {
        if (!board[1].get(cell) && !board[2].get(cell))
            return true;
        return false;
    }

    /**
     * The exact negation of isEmpty.
     */
    private final boolean notEmpty(final int cell)
    {
        if (!board[1].get(cell) && !board[2].get(cell))
            return false;
        return true;
    }
    
    //-------------------------------------------------------------------------
    
    @Override
    public final void applyAction(final ActionInstance ai)
    {
        //
        // Blanket way to remove the old state from the hash.
        //
        hash ^= phashes[mover];
        // The per-turn fields are removed with their old values and added back with their new ones
        // at the end.
        hashTurnState();

        if (ai.isPass())
        {
            winner = mover ^ 3;    // Pass is a resignation basically
            // The winner's key enters the hash so that finished positions differ from live ones.
            hash ^= chashes[winner];
        }
        else if (ai instanceof Follow)
        {
            final Follow follow = (Follow) ai;
            // Each piece's key is XORed out at its old cell and in at its new one, keeping the
            // hash in step with the bitboard.
            hash ^= hashes[mover][follow.getFrom()];
            board[mover].clear(follow.getFrom());
            board[mover].set(follow.getTo());
            hash ^= hashes[mover][follow.getTo()];
            turnType = TT_MOVE; // after follow come another move
        }
        else if (ai instanceof Add)
        {
            // An add only sets a bit; it leaves the per-turn cells alone and does not change
            // turnType.
            final int to = ((Add)ai).cell();
            board[mover].set(to);
            hash ^= hashes[mover][to];
        }
        else
        {
            final MoveVia mv = (MoveVia)ai;
            final int from = mv.getFrom();
            final int to = mv.getTo();
            hash ^= hashes[mover][from];
            board[mover].clear(from);
            board[mover].set(to);
            hash ^= hashes[mover][to];
    
            // Moves 0 and 1 of a turn keep their cells in separate fields, so later actions in the
            // turn can exclude both.
            if (moveCount == 0)
            {
                moveCell = to;
                followCell = mv.via;
            }
            else
            {
                lastMoveCell = to;
                lastFollowCell = mv.via;
            }
    
            // A slide does not change the piece count, so this is the count from before the move;
            // for example, 14 pieces allow a drop, giving 15, while 15 forces a shift.
            final int count = board[mover].cardinality();
            if (count < MAX_PIECES)
            {
                board[mover].set(mv.via);
                hash ^= hashes[mover][mv.via];
                turnType = TT_MOVE;  // after move come another move
            }
            else
            {
                // With SHIFT, the step below does not advance moveCount, so the slide and its
                // shift count as one move.
                turnType = TT_SHIFT;
            }
        }

        // ---

        doLineTests();
        // Only the mover's pieces are tested, since only they changed.
        if (turnType != TT_SHIFT)
        {
            moveCount++;
            // The second move of a turn passes play on and clears every per-turn cell for the next
            // player.
            if (moveCount >= 2)
            {
                advancePlayer();
                moveCell = followCell = lastMoveCell = lastFollowCell = -1;
                moveCount = 0;
                // Adds go on while histCount is below 2; after that, turns start with slides.
                turnType = histCount < 2 ? TT_ADD : TT_MOVE;
            }
        }

        // ---

        hash ^= phashes[mover];
        // Puts the new mover and the new per-turn fields back into the hash.
        hashTurnState();
    }

    /** Toggles the per-turn fields (move and follow cells, move count, turn type) in or out of the hash. */
    private void hashTurnState()
    {
        // Index is cell + 1, so the "no cell" value -1 uses slot 0.
        hash ^= mhashes[moveCell + 1];
        hash ^= fhashes[followCell + 1];
        hash ^= lastMhashes[lastMoveCell + 1];
        hash ^= lastFhashes[lastFollowCell + 1];
        // When this runs, moveCount is 0 or 1 (or 1 at start), which fits the three-entry table.
        hash ^= cthashes[moveCount];
        hash ^= tthashes[turnType];
    }

    //-------------------------------------------------------------------------

    private void doLineTests()
    {
        // Only half the directions are scanned, because a line in one direction is the same line
        // in the opposite one.
        for ( int d = 0; d < topology.numDirections()/2; d++)
        {
            // Each shift followed by AND keeps only cells whose neighbour along d is also owned; a
            // bit that survives all four rounds marks five of the mover's pieces in a row.
            final IBitBoard2D test = board[mover].deepCopy();

            BitBoard2DUtils.squareAllShift(context, test, d);
            test.and( board[mover] );
    
            BitBoard2DUtils.squareAllShift(context, test, d);
            test.and( board[mover] );
    
            BitBoard2DUtils.squareAllShift(context, test, d);
            test.and( board[mover] );
    
            BitBoard2DUtils.squareAllShift(context, test, d);
            test.and( board[mover] );
    
            if (!test.isEmpty())  // was a win if test bitboard has cell set at any direction
            {
                // The first direction that holds a line settles the win, so the remaining
                // directions are skipped.
                winner = mover;
                return;
            }
        }
    }

    //-------------------------------------------------------------------------

    @Override
    public List<Skin> skins()
    {
        final List<Skin> skins = super.skins();
        // Adds the stone skin to the base skins so the piece keys used in drawables can be drawn.
        skins.add(new GoStoneSkin());
        return skins;
    }

    @Override
    public List<DrawableItem> drawables(final Object resolver)
    {
        final List<DrawableItem> results = super.drawables(resolver);
        for (final int cell : topology.liveCells())
        {
            if (isTerminal())
            {
                // Marks every cell of any five-line of either player; other stones get the x
                // variant.
                final IBitBoard2D winners = markWinningCells();

                // Stones outside a winning line get the "x" variant of their key
                if (board[1].get(cell))
                    results.add(new DrawableItem(cell, GoStoneSkin.key(1) + (winners.get(cell)?"":"x")));
                if (board[2].get(cell))
                    results.add(new DrawableItem(cell, GoStoneSkin.key(2) + (winners.get(cell)?"":"x")));
            }
            else
            {
                if (board[1].get(cell))
                    results.add(new DrawableItem(cell, GoStoneSkin.key(1)));
                if (board[2].get(cell))
                    results.add(new DrawableItem(cell, GoStoneSkin.key(2)));
            }
        }
        return results;
    }

    @Override
    public int[] getOwnedPieceCounts()
    {
        // Slot 0 stays zero; slots 1 and 2 hold each player's piece count.
        final int[] counts = new int[3];
        counts[1] = board[1].cardinality();
        counts[2] = board[2].cardinality();
        return counts;
    }

    //-------------------------------------------------------------------------

    /**
     * @return if a win, then the cells in the winning line will be marked
     */
    private IBitBoard2D markWinningCells()
    {
        // Collects the cells of every five-in-a-row for both players, using the same shift-and
        // test as doLineTests.
        final IBitBoard2D lines = context.createBitBoard2D();

        int d, who, l;
        for (who = 1; who <= 2; who++)
        {
            for ( d = 0; d < topology.numDirections()/2; d++)
            {
                final IBitBoard2D test = board[who].deepCopy();
    
                BitBoard2DUtils.squareAllShift(context, test, d);
                test.and( board[who] );
    
                BitBoard2DUtils.squareAllShift(context, test, d);
                test.and( board[who] );
    
                BitBoard2DUtils.squareAllShift(context, test, d);
                test.and( board[who] );
    
                BitBoard2DUtils.squareAllShift(context, test, d);
                test.and( board[who] );
    
                // After the test, only one end of each five is set; this adds that end.
                lines.or(test);

                // Four shifts the opposite way carry the mark back over the other four cells of
                // the line.
                for (l = 0; l < 4; l++)
                {
                    BitBoard2DUtils.squareAllShift(context, test, topology.opp(d));
                    lines.or(test);
                }
            }
        }
        return lines;
    }

    //-------------------------------------------------------------------------

    @Override
    public void nullMove()
    {
        // The per-turn fields leave the hash here and come back in once reset, as in applyAction.
        hashTurnState();
        
        // The mover's key swaps just like in applyAction, so the hash reflects whose turn it is.
        hash ^= phashes[mover];
        advancePlayer();
        followCell = moveCell = lastMoveCell = lastFollowCell = -1;
        moveCount = 0;
        // Uses the same start-of-turn reset that applyAction performs after a second move.
        turnType = histCount < 2 ? TT_ADD : TT_MOVE;
        hash ^= phashes[mover];
        hashTurnState();
        // Here histCount is advanced explicitly, so a null move counts as a ply.
        ++histCount;

        // Clears the cached actions so generateActions rebuilds them for the new mover.
        actions.clear();
        actionHashes = null;
    }

    //-------------------------------------------------------------------------

    @Override
    protected void initHashes(final int pieceDim, final int boardDim, final int playerDim)
    {
        // All tables come from one generator made for this class, drawn in a fixed order.
        final Random rng = HashGenerator.classRng(getClass());
        hashes        = HashGenerator.hashArray2D(rng, pieceDim, boardDim);
        phashes       = HashGenerator.hashArray1D(rng,  playerDim);
        chashes       = HashGenerator.hashArray1D(rng,  playerDim+2);

        // The four cell tables have one more entry than the board, for the -1 "no cell" slot.
        lastMhashes   = HashGenerator.hashArray1D(rng, boardDim+1);
        lastFhashes   = HashGenerator.hashArray1D(rng, boardDim+1);
        mhashes       = HashGenerator.hashArray1D(rng, boardDim+1);
        fhashes       = HashGenerator.hashArray1D(rng, boardDim+1);
        // Three entries each: moveCount values up to 2 and the three turn types.
        cthashes      = HashGenerator.hashArray1D(rng, 3);
        tthashes      = HashGenerator.hashArray1D(rng, 3);
    }

    //-------------------------------------------------------------------------
}
