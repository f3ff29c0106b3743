/*
 * Plays a two-phase connection game on a hex-adjacent board held as three bitboards. Before
 * colours are fixed, the first player places board-2 stones and then passes. The second player
 * then picks a side, which sets colourSelected and decides which colour moves next. After that,
 * each move adds the mover's colour to an empty cell, and checkWinner ends the game once the
 * board-2 stones form one group or can no longer be linked through empty cells. The hash is kept
 * by XOR toggles in setCell, advancePlayer and the choice and win branches, while evaluate plays a
 * random rollout until a result.
 */
package game.st.ulink;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.Option;
import aiai.core.action.hashless.VoluntaryPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/*
 * Coalesce: one side tries to join all Coalesce stones into a single group,
 * the other tries to keep them apart. The second player chooses which colour to play.
 */
public final class Coalesce extends BaseGame
{


    private IBitBoard2D[] board;    // 0 = empty cells, 1 and 2 = stones of each colour
    private Context2D context;      // used for some common bitwise operations 
    /**
     * Stone colour (1 or 2) that the current mover places; advancePlayer flips it together with
     * mover, so after selection the pairing of player and colour stays fixed.
     */
    private int colour; 
    /**
     * False during the opening placement and choice phase; once true, every action index names an
     * empty cell.
     */
    private boolean colourSelected;
               
     public Coalesce()
    {
        super();
    }  
        
    @Override
    public final Coalesce deepCopy()
    {
        return new Coalesce(this);
    }
    
    /**
     * Each bitboard is deep-copied, but the Context2D reference is shared with the source game.
     */
    public Coalesce(Coalesce that)
    {
        super(that);
        board = new IBitBoard2D[that.board.length];
        for (int who = 0; who < that.board.length; who++)
        {
            board[who] = that.board[who].deepCopy();
        }        
        colour = that.colour;
        context = that.context;
        colourSelected = that.colourSelected;
    }
    
    @Override
    public final void init(Object resolver, Object json) throws FactoryException
    {
        super.init(resolver, json);
        context = new Context2D(topology.dimensions());
        board = new IBitBoard2D[]{context.createBitBoard2D(), context.createBitBoard2D(), context.createBitBoard2D()};
        // Every live cell starts empty; cells outside topology.liveCells() are in no bitboard and
        // never become actions.
        for (int i : topology.liveCells())
        {
            board[0].set(i);
        }
        // Before selection colour just follows mover; the side choice in applyNthAction overwrites
        // it.
        colour = mover;
    }
        
    /**
     * Places a stone of colour who and toggles that piece-square hash; the cell must currently be
     * in board 0.
     */
    private void setCell(int who, int cell)
    {
        board[who].set(cell);
        board[0].clear(cell);
        hash ^= hashes[who][cell];
    }   
    
    @Override
    public final  List<ActionInstance> generateActions()
    {
        // Actions stay cached until applyNthAction or nullMove calls resetActions.
        if (!actions.isEmpty()) return actions;
        // Cell moves go to anyone after selection, and to the first player before it; player 2
        // gets only the two side choices before selection.
        if (colourSelected || mover != 2)
        {
            for (int cell = board[0].nextSetBit(0); cell >= 0; cell = board[0].nextSetBit(cell+1))
            {
                actions.add(new Add(cell));
            }
            // The pass is appended last, so its index equals the empty-cell count, which is how
            // applyNthAction recognises it.
            if (!colourSelected && canPass())
            {
                actions.add(new VoluntaryPass());        
            }
        }
        else
        {
             actions.add(new Option(0, "Choose Black(Coalesce)"));
             actions.add(new Option(1, "Choose White(Divide)"));
        }
        return actions;
    }

    private boolean canPass()
    {
        // Passing needs histCount above 1, so at least two opening moves come first.
        if (histCount > 1) return true;
        return false;
    }
        
    @Override
    public int numActions()
    {
        if (!colourSelected && canPass())
        {
            // Example: with 40 empty cells the first player has 41 actions (40 cells plus the
            // pass), while player 2 has its 2 choices.
            return mover==1  ? board[0].cardinality() + 1 : 2;
        }
        return board[0].cardinality();
    } 
            
            
    @Override
    public void applyNthAction(int n)
    {
        // The old hash is kept so that lastHashDelta holds every toggle made by this move,
        // including the player hashes from advancePlayer.
        long oldHash = hash;
        if (colourSelected)
        { 
            int cell  = board[0].nthSetBit(n);
            setCell(colour, cell);
            checkWinner();
            advancePlayer();
        }
        else if (mover == 1 && n < board[0].cardinality())  //Divide/White picks first
        {
            int cell  = board[0].nthSetBit(n);
            // Before selection the first player adds board-2 stones without a turn change, so
            // several can be placed in a row.
            setCell(2, cell);
        }
        else if (mover == 1)
        {
            // This is the pass: the turn moves to player 2 and colour flips to 2.
            advancePlayer();
        }
        else
        {
            // second player chooses which colour to play
            if (n == 0)
            {
                // Player 2 takes colour 2, which colour already is after the pass; advancePlayer
                // then hands player 1 the move with colour 1.
                colourSelected = true; 
                colour = 2; 
                // chashes[0] and chashes[1] mark the side choice; entries 2 and 3 mark winners 1
                // and 2.
                hash ^= chashes[0];
                // The opening stones were never checked, so they may already decide the game.
                checkWinner();
                advancePlayer();
            }
            
            if (n == 1) 
            {
                // Player 2 takes colour 1 and moves again with no turn change; after that move
                // player 1 places colour 2.
                colourSelected = true; 
                colour = 1;
                hash ^= chashes[1];
                checkWinner();
            }
            
        }
        histCount++;
        lastHashDelta = (oldHash ^ hash);
        resetActions();
    }
    
    @Override
    protected void advancePlayer()
    {
        lastPlayer = mover;
        // The old colour's player hash is removed and the new one added, so the hash tracks which
        // colour is to move.
        hash ^= phashes[colour];
        // XOR with 3 maps 1 to 2 and 2 to 1; mover flips the same way.
        colour ^= 0b011; // 1 <-> 2
        mover ^= 0b011;
        hash ^= phashes[colour];
    }
      
    @Override
    public void applyActionOrIndex(int n, ActionInstance action)
    {
        // The action object is ignored; only the index is used.
        applyNthAction(n);
    }
      
    @Override
    public final void applyAction(ActionInstance ai)
    {
        throw new UnsupportedOperationException("use applyNthAction instead");
    }
                                
    
    private void checkWinner()
    {
        // the board-2 stones form a single group
        IBitBoard2D test = context.createBitBoard2D(board[2].nextSetBit(0));
        // accreteHex grows the seed within board 2; equality with board 2 means all board-2 stones
        // are joined, and isSwap maps that colour result to a player: if player 1 holds colour 2,
        // winner is 1.
        BitBoard2DUtils.accreteHex(context, test, board[2]);
        if (test.equals(board[2]))
        {
            winner = isSwap() ? 1 : 2 ;
            // winner + 1 picks chashes 2 or 3, past the two choice entries.
            hash ^= chashes[winner + 1];
        }
        if (winner == 0)
        {
            // the board-2 stones can no longer be joined through empty cells
            IBitBoard2D island = context.createBitBoard2D(board[2].nextSetBit(0));
            IBitBoard2D world = board[2].deepCopy();
            world.or(board[0]);
            // This time the flood may also pass through empty cells; any board-2 stone left
            // outside the island is cut off, so the colour-1 player wins.
            BitBoard2DUtils.accreteHex(context, island, world);
            if(!island.contains(board[2]))
            {
                winner = isSwap() ? 2 : 1 ;
                hash ^= chashes[winner + 1];
            }
         }   
    }
    
    
    @Override
    public String getPlayerName(int who)
    {
        final String[] NAMES = new String[]{"Neutral", "/Divide/White", "/Coalesce/Black"};
        // Example: player 1 holding colour 2 has mover != colour, so NAMES[1 ^ 3] = NAMES[2]
        // labels them Coalesce.
        if (colourSelected) return "Player " + who + (isSwap() ? NAMES[who ^ 0b011] : NAMES[who]);
        return "Player " + who; 
    }
    
    private boolean isSwap()
    {
        if (mover != colour) return true;
        return false;
    }
    
    
    @Override
    public final List<Skin> skins()
    {
        List<Skin> skins = super.skins();
        skins.add(new world.piece.skin.GoStoneSkin());
        return skins;
    }
    
    
    @Override
    public final List<DrawableItem> drawables(Object resolver)
    {
        List<DrawableItem> drawables = super.drawables(resolver);
        // Only colours 1 and 2 are drawn; empty cells add nothing.
        for (int who = 1; who <= 2; who++)
        {
            for (int cell : topology.liveCells())
            {
                if (board[who].get(cell))
                {
                    drawables.add(new DrawableItem(cell, world.piece.skin.GoStoneSkin.key(who)));
                }
            }
        }    
        return drawables;
    }
    
    /**
     * L[d] and R[d] are the previous and next directions around the cell, wrapping (L[0]=5,
     * R[5]=0); the bridge tests treat them as the two flanks of direction d.
     */
    private static final int[] L = new int[]{5,0,1,2,3,4};
    private static final int[] R = new int[]{1,2,3,4,5,0};
    
    // an empty cell flanked on both sides by board-2 stones goes to board 2, the empty cell ahead of it to board 1
    private void fixBridges()
    {
        // A snapshot is walked in random order, and the live board 0 is rechecked because an
        // earlier fix may already have filled this cell as its fwd.
        IBitBoard2D test = board[0].deepCopy();
        for (int n : FastMaths.randomPermutation(ThreadLocalRandom.current(), test.cardinality()))
        {
            int cell = test.nthSetBit(n);
            if (board[0].get(cell))
            {
                int off = ThreadLocalRandom.current().nextInt(6);
                for (int step = 0; step < 6; step++)
                {
                    // The start direction is random; d wraps, e.g. step 4 with off 3 gives d = 1.
                    int d = step + off < 6  ? step + off : step + off  - 6;
                    int[] adj = topology.adjacencies()[cell]; 
                    int fwd = adj[d];
                    int left = adj[L[d]];
                    int right = adj[R[d]];
                    // left and right both touch cell and fwd, so these two empty cells are the
                    // shared gaps between two board-2 stones; filling one for each colour keeps
                    // those stones linked.
                    if (fwd >= 0 && board[0].get(fwd) && left >= 0 && board[2].get(left) && right >= 0 && board[2].get(right))
                    {
                        board[2].set(cell);
                        board[0].clear(cell);
                        board[1].set(fwd);
                        board[0].clear(fwd);
                        break;
                    }
                }            
            }
        }
    }
    
    @Override
    public int[] getOwnedPieceCounts()
    {
        int[] counts = new int[3];
        counts[1] = board[1].cardinality();
        counts[2] = board[2].cardinality();
        return counts;
    }
    
    @Override
    public final void initHashes(int pieceDim, int boardDim, int playerDim)
    {
        Random r = HashGenerator.classRng(this.getClass());
        hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
        phashes = HashGenerator.hashArray1D(r, playerDim);
        // playerDim + 2 entries: two for the side choice and two for the winners.
        chashes = HashGenerator.hashArray1D(r, playerDim + 2); 
    }
    
    @Override
    public void nullMove()
    {
        // The turn passes with no stone placed; colour flips as well, so the player-colour pairing
        // is kept.
        advancePlayer();
        histCount++;
        resetActions();
    }

    
    @Override
    public void evaluate()
    {
        if (!colourSelected){
            // The opening is finished at random: the first player passes once isTimeToPass holds,
            // and otherwise any legal index is picked, including player 2's side choice.
            while( !colourSelected)
            {
                if (isTimeToPass()) applyNthAction(numActions()-1); 
                else if (mover == 1) applyNthAction(ThreadLocalRandom.current().nextInt(numActions()));
                else applyNthAction(ThreadLocalRandom.current().nextInt(numActions()));
            }
        }
        // Bridges are settled before the first win check, so board 2 starts the rollout with those
        // links already filled.
        fixBridges();
        checkWinner();
     
        while(winner == 0)
        {

            int cell = -1;
            // Candidates are empty cells within one step of a board-2 neighbour not held by board
            // 1, which keeps play near colour 2; with none, any empty cell is used.
            IBitBoard2D adj =  board[2].allHexAdjacentExclusive(context);
            adj.andNot(board[1]);
            adj = adj.allHexAdjacentInclusive(context);
            adj.and(board[0]);
            if (!adj.isEmpty()) 
            {
                cell = adj.nthSetBit(ThreadLocalRandom.current().nextInt(adj.cardinality()));
            }
            else
            {
                cell = board[0].nthSetBit(ThreadLocalRandom.current().nextInt(board[0].cardinality()));
            }
            // When colour 2 moves, a cell flanked by colour-1 stones or the board edge with an
            // empty fwd is played as a pair: colour 2 takes cell, colour 1 takes fwd, and two
            // advancePlayer calls return the turn to the same side.
            if (colour == 2) {
                int off = ThreadLocalRandom.current().nextInt(6);
                for (int i = 0; i < 6; i++)
                {
                    int d = i + off < 6  ? i + off : i + off  - 6;
                    int fwd = topology.adjacencies()[cell][d]; 
                    int left = topology.adjacencies()[cell][L[d]];
                    int right = topology.adjacencies()[cell][R[d]];
                    if (fwd >= 0 && board[0].get(fwd) && (left < 0 || (board[colour ^ 0b011].get(left)))
                            && (right < 0 || (board[colour ^ 0b011].get(right))))
                    {
                            board[colour].set(cell);
                            board[0].clear(cell);
                            advancePlayer();
                            board[colour].set(fwd);
                            board[0].clear(fwd);
                            advancePlayer();
                            break;
                    }
                }
            }
            else
            {
                int off = ThreadLocalRandom.current().nextInt(6);
                for (int i = 0; i < 6; i++)
                {
                    int d = i + off < 6  ? i + off : i + off  - 6;
                    int fwd = topology.adjacencies()[cell][d]; 
                    int left = topology.adjacencies()[cell][L[d]];
                    int right = topology.adjacencies()[cell][R[d]];
                    // Colour 1 uses the pair only when playing into a board-2 bridge, and colour 2
                    // answers in the other gap.
                    if (fwd >= 0 && board[0].get(fwd) && left >= 0 && board[colour ^ 0b011].get(left) && right >= 0 && board[colour ^ 0b011].get(right))
                    {
                            board[colour].set(cell);
                            board[0].clear(cell);
                            advancePlayer();
                            board[colour].set(fwd);
                            board[0].clear(fwd);
                            advancePlayer();
                            break;
                    }
                }  
            }
            
            // If no pattern fired the cell is still empty and becomes a single move; these writes
            // bypass setCell, so the hash is not kept during the rollout.
            if (board[0].get(cell))
            {
                    
                board[colour].set(cell);
                board[0].clear(cell);
                advancePlayer();
            }
            checkWinner();
        }
        
    }

    @Override
    public int [] recommendedMoveOrder(int searchPlayer, int maxDepth, int currentDepth, int numVisits)
    {
        // When the opening must end, only the pass (the last index) is searched.
        if (isTimeToPass()) return new int[]{numActions()-1};
        int[] order = super.recommendedMoveOrder(searchPlayer, maxDepth, currentDepth, numVisits);
        if (colourSelected)
        {
            // After selection, search keeps only the base-order moves on the same candidate cells
            // evaluate uses, falling back to the full order when none match.
            IBitBoard2D adj =  board[2].allHexAdjacentExclusive(context);
            adj.andNot(board[1]);
            adj = adj.allHexAdjacentInclusive(context);
            adj.and(board[0]);
            if (adj.isEmpty()) return order;
            int pos = 0;
            int[] results = new int[adj.cardinality()];
            for (int idx = 0; idx < order.length; idx++)
            {
                int n = order[idx];
                int cell = board[0].nthSetBit(n);
                if (adj.get(cell)) results[pos++] = n;
            }
            if (pos > 0) return Arrays.copyOf(results, pos);
            return order;
        }
        if (mover == 1)
        {
            int pos = 0;
            int[] results = new int[order.length];
            for (int idx = 0; idx < order.length; idx++)
            {
                int n = order[idx];
                int cell = board[0].nthSetBit(n);
                // Before selection the first player keeps cells with six neighbours and any index
                // that maps to no cell (-1); if none qualify, the full order is returned.
                if (cell == -1 || topology.neighbours()[cell].length == 6) results[pos++] = n;
            }
            if (pos > 0) return Arrays.copyOf(results, pos);
            return order;
        }
        return order;
    }

    private boolean isTimeToPass()
    {
        // The opening is cut off once histCount reaches the first board dimension, e.g. after 11
        // moves on an 11-wide board.
        if (!colourSelected && mover == 1 && histCount >= topology.dimensions()[0]) return true;
        return false;
    }

}
