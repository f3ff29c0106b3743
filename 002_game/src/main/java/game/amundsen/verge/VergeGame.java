/*
 * Plays a two-colour hex placement game on bitboards, in which the mover places a stone on an
 * empty cell that is not on or next to one of their own locked groups. After each placement the
 * stone's connected group is flood-filled. If that group splits the board's cells into separate
 * regions, it is locked and the enemy groups touching it return to empty. After the first move,
 * the reply may swap sides, and a player with no placement is forced to pass. Moves are applied by
 * index in the order generateActions lists them, and the hash is updated by XOR.
 */
package game.amundsen.verge;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.SwapSides;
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

//-----------------------------------------------------------------------------

public final class VergeGame extends BaseGame
{
    private Context2D context;
    /**
     * Index 0 holds empty cells, 1 and 2 hold each colour's free stones, and colour+2 holds that
     * colour's locked groups, so two players use five boards.
     */
    private IBitBoard2D[] board;
    /**
     * Every live cell, set in init; copies share it because isPartition changes only a copy.
     */
    private IBitBoard2D allCells;
    /**
     * Board index of the stones the mover places; it flips with mover each turn, so it stands in a
     * different relation to mover only after a swap.
     */
    private int colour;

    //-----------------------------------------------------------------------------

    public VergeGame()
    {
    }

    //-----------------------------------------------------------------------------

    /**
     *  Deep copy ctor
     *
     *  @param g     The object to copy
     */
    public VergeGame(final VergeGame g)
    {
        super(g);
        this.context = g.context;
        board = new IBitBoard2D[g.board.length];
        for (int col = 0; col < board.length; ++col)
            board[col] = g.board[col].deepCopy();
        colour = g.colour;
        allCells = g.allCells;
    }

    //-----------------------------------------------------------------------------

    @Override
    public final VergeGame deepCopy()
    {
        return new VergeGame(this);
    }

    //-----------------------------------------------------------------------------

    @Override
    public final void init(final Object resolver, final Object json) throws FactoryException
    {
        super.init(resolver, json);
        context = new Context2D(topology.dimensions());
        board = new IBitBoard2D[numPlayers + 3];
        for (int who = 0; who < board.length; ++who)
            board[who] = context.createBitBoard2D();
        for (final int cell : topology.liveCells())
            board[0].set(cell);
        allCells = board[0].deepCopy();
        colour = 2;
    }

    //-----------------------------------------------------------------------------

    @Override
    public final List<ActionInstance> generateActions()
    {
        if (!actions.isEmpty())
            return actions;

        IBitBoard2D valid = validMoves();
        for (int cell = valid.nextSetBit(0); cell >= 0; cell = valid.nextSetBit(cell + 1))
            actions.add(new Add(cell));

        // Only on the second turn can the reply swap, taking the single stone the opponent placed;
        // it comes after every Add, which is the index applyNthAction gives it.
        if (histCount == 1)
            actions.add(new SwapSides(board[colour ^ 3].nextSetBit(0)));

        if (actions.isEmpty())
            actions.add(new ForcedPass());
        return actions;
    }

    //-----------------------------------------------------------------------------

    private final IBitBoard2D validMoves()
    {
        IBitBoard2D valid = board[0].deepCopy();
        // A player may not place on or next to any of their own locked groups.
        valid.andNot(board[colour + 2].allHexAdjacentInclusive(context));
        return valid;
    }

    //-----------------------------------------------------------------------------

    @Override
    public final int numActions()
    {
        int count = validMoves().cardinality();
        // Must agree with generateActions: the swap adds one index on the second turn, and
        // otherwise an empty set still counts as one pass.
        return (histCount == 1) ? (count + 1) : Math.max(1, count);
    }

    //-----------------------------------------------------------------------------

    @Override
    public void applyActionOrIndex(final int n, final ActionInstance action)
    {
        // The action object is ignored; moves are applied by index only, and applyAction throws.
        applyNthAction(n);
    }

    @Override
    public final void applyAction(ActionInstance ai)
    {
        throw new UnsupportedOperationException("Can't get here!");
    }

    @Override
    public void applyNthAction(final int n)
    {
        final long oldHash = hash;
        final IBitBoard2D validMoves = validMoves();
        final int count = validMoves.cardinality();
        // Index n is the nth set bit, which is the same ascending order generateActions uses for
        // Add actions; with 5 valid cells, n = 5 is the swap on the second turn and a pass
        // otherwise.
        if (n < count)
            doAdd(validMoves.nthSetBit(n));
        else if (histCount == 1)
            doSwap();
        else
            doPass();
        ++histCount;
        lastHashDelta = (oldHash ^ hash);
        resetActions();
    }

    //-----------------------------------------------------------------------------

    private void doSwap()
    {
        // Flipping colour here and again in advancePlayer leaves colour unchanged while mover
        // flips, so the swapping player owns the first stone; phashes[0] marks the swap in the
        // hash.
        colour ^= 3;
        hash ^= phashes[0];
        advancePlayer();
    }

    //-----------------------------------------------------------------------------

    private void doPass()
    {
        // The player forced to pass is recorded as winner.
        winner = mover;
        hash ^= chashes[mover];
        advancePlayer();
    }

    //-----------------------------------------------------------------------------

    private void doAdd(final int cell)
    {
        board[colour].set(cell);
        board[0].clear(cell);
        hash ^= hashes[colour][cell];
        // Flood-fills from the new stone through free stones of the same colour to get its whole
        // connected group.
        IBitBoard2D group = context.createBitBoard2D(cell);
        BitBoard2DUtils.accreteHex(context, group, board[colour]);
        // A locked group keeps its hashes[colour] entries in hash, because only its board changes.
        if (isPartition(group))
        {
            board[colour].andNot(group);
            board[colour+2].or(group);
            IBitBoard2D captures = group.allHexAdjacentExclusive(context);
            captures.and(board[colour ^ 3]);
            // Grows the touching enemy stones to their full groups, so a group is captured whole
            // even when only one of its stones touches.
            BitBoard2DUtils.accreteHex(context, captures, board[colour ^ 3]);
            for (int del = captures.nextSetBit(0); del >= 0; del = captures.nextSetBit(del + 1))
                hash ^= hashes[colour ^ 3][del];
            board[colour ^ 3].andNot(captures);
            board[0].or(captures);
        }
        advancePlayer();
    }

    //-----------------------------------------------------------------------------

    private boolean isPartition(final IBitBoard2D group)
    {
        // Floods from the first cell left after removing the group; if the fill misses any
        // remaining cell, the board is split, as it is when a row of stones runs from one edge to
        // the opposite edge.
        IBitBoard2D exterior = allCells.deepCopy();
        exterior.andNot(group);
        IBitBoard2D test = context.createBitBoard2D(exterior.nextSetBit(0));
        BitBoard2DUtils.accreteHex(context, test, exterior);
        return !test.equals(exterior);
    }

    //-----------------------------------------------------------------------------

    @Override
    protected void advancePlayer()
    {
        hash ^= phashes[mover];
        lastPlayer = mover;
        // XOR with 3 toggles mover between 1 and 2.
        mover ^= 3;
        colour ^= 3;
        hash ^= phashes[mover];
    }

    //-----------------------------------------------------------------------------

    @Override
    public final List<Skin> skins()
    {
        List<Skin> skins = super.skins();
        skins.add(new TileSkin());
        return skins;
    }

    //-----------------------------------------------------------------------------

    @Override
    public String getPlayerName(final int who)
    {
        //  Until the swap option has passed, players are named without a colour
        if (histCount == 0)
            return "Player 1";
        else if (histCount == 1)
            return "Player 2";
        else if (colour == mover)
            return (who == 1) ? "Player 1 (White)" : "Player 2 (Black)";
        else
            return (who == 1) ? "Player 1 (Black)" : "Player 2 (White)";
    }

    //-----------------------------------------------------------------------------

    @Override
    public List<DrawableItem> drawables(ViewerType viewerType, final int viewer, final Object resolver)
    {
        List<DrawableItem> drawables = super.drawables(resolver);
        for (int who = 1; who <= numPlayers; ++who)
            for (int cell = board[who].nextSetBit(0); cell >= 0; cell = board[who].nextSetBit(cell + 1))
                drawables.add(new DrawableItem(cell, TileSkin.key(who)));
        // Locked boards from index 3 on use the tile of colour who-2, so locked groups look the
        // same as free stones of that colour.
        for (int who = 3; who < board.length; ++who)
            for (int cell = board[who].nextSetBit(0); cell >= 0; cell = board[who].nextSetBit(cell + 1))
                drawables.add(new DrawableItem(cell, TileSkin.key(who - 2)));
        return drawables;
    }

    //-----------------------------------------------------------------------------

    @Override
    public int[] getOwnedPieceCounts()
    {
        int[] counts = new int[board.length];
        for (int who = 0; who < board.length; ++who)
            if (board[who] != null)
                counts[who] = board[who].cardinality();
        return counts;
    }

    //-----------------------------------------------------------------------------

    @Override
    public final void initHashes(final int pieceDim, final int boardDim, final int playerDim)
    {
        Random r = HashGenerator.classRng(getClass());
        hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
        phashes = HashGenerator.hashArray1D(r, playerDim);
        // hashes is indexed by colour and then cell, phashes by player with entry 0 for the swap,
        // and chashes by the mover who passes.
        chashes = HashGenerator.hashArray1D(r, playerDim + 2);
    }

    //-----------------------------------------------------------------------------

    @Override
    public void nullMove()
    {
        defaultNullMove();
    }

    //-----------------------------------------------------------------------------

}

//-----------------------------------------------------------------------------
