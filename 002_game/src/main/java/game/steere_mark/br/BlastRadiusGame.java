package game.steere_mark.br;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;

import java.util.List;
import java.util.Random;

/*******************************************************************************
 * Two player Blast Radius on a hex board.
 * Each placed piece has a height; adding to it grows its blast radius, which
 * removes pieces caught inside it.
 * Players win by wiping their opponent from the board.
 */
public final class BlastRadiusGame extends BaseGame
{
    // board[0] = open cells
    // board[1] = red
    // board[2] = blue

    private Context2D context;

    /**
     * Height of the piece on each cell; a cleared cell is reset to 0.
     */
    private int[] heights;

    private IBitBoard2D    LIVE;
    private IBitBoard2D[]  board;
    /**
     * RADII[cell][r] holds the live cells within distance r of the cell, without the cell itself;
     * it is shared between copies and never changed after init.
     */
    private IBitBoard2D[][] RADII;

    /**
     * Default Constructor.
     */
    public BlastRadiusGame()
    {
    }

    /**
     * Deep copy.
     *
     * @return copy of this instance
     */
    @Override
    public final BlastRadiusGame deepCopy()
    {
        return new BlastRadiusGame(this);
    }

    /**
     * Deep copy the content information.
     *
     * @param that instance
     */
    public BlastRadiusGame(final BlastRadiusGame that)
    {
        super(that);
        // Context, RADII and LIVE are shared rather than copied because they stay fixed after
        // init; only board and heights change.
        this.context = that.context;

        board = new IBitBoard2D[that.board.length];
        for (int who = 0; who < board.length; ++who)
            if (that.board[who] != null)
                board[who] = that.board[who].deepCopy();

        this.heights = that.heights.clone();
        this.RADII = that.RADII;
        this.LIVE = that.LIVE;
    }

    @Override
    public final void init(final Object resolver, final Object json) throws FactoryException
    {
        super.init(resolver, json);

        context = new Context2D(topology.dimensions());

        board = new IBitBoard2D[numPlayers + 1];
        for (int who = 0; who < board.length; ++who)
        {
            board[who] = context.createBitBoard2D();
        }

        RADII = new IBitBoard2D[topology.cellCount()][];
        heights = new int[topology.cellCount()];

        LIVE = context.createBitBoard2D();

        final int MAX = maxR();

        // mark all live cells
        for(final int cell : topology.liveCells())
            LIVE.set(cell);

        // initially every live cell is open
        board[0] = LIVE.deepCopy();

        // create a list of all radii for every cell
        for(final int cell : topology.liveCells())
        {
            // There are maxR() radii per cell, indexed 0 to maxR() - 1, so a height of maxR() or
            // more would index past the end.
            RADII[cell] = new IBitBoard2D[MAX];
            RADII[cell][0] = context.createBitBoard2D(cell);
            for(int r = 1; r < MAX; r++)
            {
                // Each radius grows by one hex ring from the one before.
                RADII[cell][r] = RADII[cell][r - 1].allHexAdjacentInclusive(context);

            }

            for(int r = 0; r < MAX; r++)
            {
                // The centre is cleared so that a blast never removes its own piece.
                RADII[cell][r].clear(cell);
                RADII[cell][r].and(LIVE);  // restrict to live cells
            }

        }
    }

    @Override
    public final List<ActionInstance> generateActions()
    {
        if (!actions.isEmpty())
            return actions;

        // While any open cell remains, only placements are offered.
        if(!board[0].isEmpty())  // open cells to place on
        {
            for (int cell = board[0].nextSetBit(0); cell >= 0; cell = board[0].nextSetBit(cell + 1))
                actions.add(new Add(cell));
            return actions;
        }

        // otherwise add to own pieces, choosing only those of lowest height
        int min = Integer.MAX_VALUE;
        // After that, a player may only grow a piece of their lowest height.
        for (int cell = board[mover].nextSetBit(0); cell >= 0; cell = board[mover].nextSetBit(cell + 1))
            min = Math.min(min, heights[cell]);

        for (int cell = board[mover].nextSetBit(0); cell >= 0; cell = board[mover].nextSetBit(cell + 1))
        {
            if (heights[cell] == min) {
                actions.add(new Add(cell));
            }
        }
        
        // no move available
        if (actions.isEmpty())
        {
            actions.add(new ForcedPass());
        }
        
        return actions;
    }

    @Override
    public final void applyAction(final ActionInstance ai)
    {
        
        final int to = ai.toCell(this);

        // The hash rows are grouped by player, each block maxR() rows deep with one row per
        // height.
        hash ^= hashes[((mover - 1) * maxR() + heights[to])][to]; // update hash
    
        heights[to]++;
        board[mover].set(to);  

        hash ^= hashes[((mover - 1) * maxR() + heights[to])][to]; // update hash
 
        
        // remove all pieces within the blast radius of this cell

        for (int who = 1; who <= numPlayers; who++)
        {
           
            IBitBoard2D temp = board[who].deepCopy();
            // The blast uses the new height, so growing from 1 to 2 clears the cells within
            // distance 2.
            temp.and(RADII[to][heights[to]]);
            
            for(int cell = temp.nextSetBit(0); cell >= 0; cell = temp.nextSetBit(cell + 1))
            {
                hash ^= hashes[((who - 1) * maxR() + heights[cell])][cell]; // update hash
                heights[cell] = 0;
                board[who].clear(cell);
                hash ^= hashes[((who - 1) * maxR() + heights[cell])][cell]; // update hash
     
            }
            

        } // for who 

        
        // The open cells are rebuilt from scratch after the removals, since a removed piece also
        // frees its blast area.
        board[0] = LIVE.deepCopy();  // find open cells, starting from all live cells
        
        for (int who = 1; who <= numPlayers; who++)
        {
            for(int cell = board[who].nextSetBit(0); cell >= 0; cell = board[who].nextSetBit(cell + 1))
            {
                board[0].clear(cell); // occupied cells are not open
                board[0].andNot(RADII[cell][heights[cell]]); // nor are cells within a blast radius
            }
           
        }

        // the opponent has no pieces left, so the mover wins
        if (histCount > 1 && board[mover ^ 3].isEmpty())
        {
            winner = mover;
            hash ^= chashes[winner];
        }

        hash ^= phashes[mover];
        advancePlayer();
        hash ^= phashes[mover];
        
    }

    // largest radius, from the board dimensions
    private final int maxR()
    {
        // The largest radius is the first board dimension.
        return topology.dimensions()[0];
    }

    /**
     * Skins for this game.
     *
     * @return Relevant Skins
     */
    @Override
    public final List<Skin> skins()
    {
        final List<Skin> skins = super.skins();
        skins.add(new RoundCounterSkin());
        skins.add(new TileSkin());
        return skins;
    }

    @Override
    public String getPlayerName(int who)
    {
        return who == 1 ? "Red" : "Blue"; 
    }
    
    /**
     * Rendering.
     *
     * @return List of shapes to be drawn for this game instance
     */
    @Override
    public List<DrawableItem> drawables(ViewerType viewerType, int viewer, final Object resolver)
    {
        final List<DrawableItem> drawables = super.drawables(resolver);
        
        // draw the blast areas first, then the counters on top
        
        for (int who = 1; who <= numPlayers; who++)
        {
            for (int cell = board[who].nextSetBit(0); cell >= 0; cell = board[who].nextSetBit(cell + 1))
            {
                drawables.add(new DrawableItem(cell, TileSkin.key(who))); // draw the cell
                for (int splash = RADII[cell][heights[cell]].nextSetBit(0); splash >= 0; splash = RADII[cell][heights[cell]].nextSetBit(splash + 1))
                    drawables.add(new DrawableItem(splash, TileSkin.key(who))); // draw the cells in the blast radius
             
            }

        }


        for (int who = 1; who <= numPlayers; who++)
        {
            for (int cell = board[who].nextSetBit(0); cell >= 0; cell = board[who].nextSetBit(cell + 1))
            {
                drawables.add(new DrawableItem(cell, RoundCounterSkin.key(heights[cell], who)));  // draw the present heights

            }

        }


         return drawables;
    }

  /**
     * 
     * @return an array of the number of cells on each board.
     */
    @Override
    public int[] getOwnedPieceCounts()
    {
        // Index 0 holds the count of open cells and the other indexes hold each player's pieces.
        final int[] counts = new int[board.length];

        for (int who = 0; who < board.length; ++who)
        {
            if (board[who] != null)
            {
                counts[who] = board[who].cardinality();
            }
        }
        return counts;
    }
    
    
    /**
     * Different hashes for each player, height and cell.
     *
     * @param pieceDim number of piece hash rows, scaled by maxR
     * @param boardDim number of cells
     * @param playerDim for special hashes associated with players
     */
    @Override
    public final void initHashes(final int pieceDim, final int boardDim, final int playerDim)
    {
        final Random r = HashGenerator.classRng(this.getClass());
        // The hash table is widened by maxR() so there is one hash row per player and height.
        hashes = HashGenerator.hashArray2D(r, pieceDim * maxR(), boardDim);  // hashes by cell and height
        phashes = HashGenerator.hashArray1D(r, playerDim); // hashes by player
        // Two extra entries are allowed for win and draw hashes.
        chashes = HashGenerator.hashArray1D(r, playerDim + 2); // hashes by win and draw
    }

    @Override
    public void nullMove()
    {
        defaultNullMove();
    }

}
