/*
 * Plays a stacking game in which every cell holds a stack of pieces packed two bits each into an
 * int, with the stack height kept alongside. init puts one piece on each live cell in a
 * checkerboard. generateActions only allows moving a top piece onto a neighbour of equal height,
 * and only from the lowest height that can move. applyAction performs moves, the side swap and
 * passes, and the second pass in a row ends the game. The hash is kept by XOR in push, pop, advp
 * and the pass and tie-break updates, so initHashes must fill its tables before init places
 * pieces.
 */
package game.kato.stairs;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.SwapSides;
import aiai.core.action.hashless.Translate;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;

import game.BaseGame;

import java.util.List;
import java.util.Random;

public final class StairsGame extends BaseGame
{

    // Packed stack contents (2 bits per piece) and stack heights, per cell.
    private int[] stacks, heights;
    // Colour to move: 1 = WHITE,2 = BLACK
    private int colour;
    // Highest stack height by WHITE (1) and BLACK (2)
    private int[] highest;
    // Number of stacks for each player with maximum height.
    private int[] hicount;
    /**
     * Holds the player who wins when both highest height and count tie; it is folded into the hash
     * through tbhashes.
     */
    private int tiebreak;
    /**
     * Indexed [cell][level][piece code]; shared between copies, since only initHashes assigns it.
     */
    private long[][][] stackHashes;
    private long[] tbhashes;
    
    public StairsGame()
    {
        
    }
    
    @Override
   	public final StairsGame deepCopy()
   	{
   		return new StairsGame(this);
   	}

   	/** Copy constructor */
   	public StairsGame(StairsGame that)
   	{
   		super(that);
   		stacks = that.stacks.clone();
   		heights = that.heights.clone();
   		colour = that.colour;
   		highest = that.highest.clone();
   		hicount = that.hicount.clone();
   		tiebreak = that.tiebreak;

        // The key tables are shared, while the arrays above are cloned, so changing a copy's
        // position leaves the original alone.
        stackHashes = that.stackHashes;
        tbhashes = that.tbhashes;

	}
    
    @Override
    public final void init(Object resolver,Object json) throws FactoryException
    {
        super.init(resolver,json);
        stacks = new int[topology.cellCount()];
        heights = new int[topology.cellCount()];

        for(int cell : topology.liveCells())
        {
            int coords[] = topology.getCell(cell).gridPos;
            // Cells whose two grid coordinates have the same parity get piece 1 and the others get
            // piece 2, which gives a checkerboard.
            int who = ((coords[0] & 1) == (coords[1] & 1)) ? 1 : 2;
            push(cell,who);
        }
        
        colour = 1;
        // Index 0 is unused; these starting values stand until the first move calls
        // recountHighest.
        highest = new int[]{0,1,1};
        hicount = new int[]{0,18,18};
        tiebreak = 1;
    }
    
    private final void push(int cell, int who)
    {
        // The key is taken at the height before it grows, so pop, which lowers the height first,
        // XORs out the same key.
        hash ^= stackHashes[cell][heights[cell]][who];
        stacks[cell] |= (who << 2*heights[cell]);
        ++heights[cell];
    }
    
    private final int pop(int cell)
    {
        --heights[cell];
        // push and pop keep the bits above the top piece clear, so the shift leaves only the top
        // piece. For example, height 2 with stack 0b1001 lowers to height 1 and returns 0b10.
        int rval = (stacks[cell] >>> 2*heights[cell]);
        int mask = (3 << 2*heights[cell]);
        stacks[cell] &= ~mask;
        hash ^= stackHashes[cell][heights[cell]][rval];
        return rval;
    }
    
    @Override
    public final List<ActionInstance> generateActions()
    {
        if(!actions.isEmpty())
        {
            return actions;
        }
        // Starts above any reachable height, so when nothing can move, no cell matches below. With
        // movable stacks of heights 1 and 3, only the height-1 stacks produce moves.
        int lowestValid = topology.cellCount() + 1;

        for(int cell : topology.liveCells())
        {
            if(heights[cell] > 0 && heights[cell] < lowestValid && canMove(cell))
            {
                lowestValid = heights[cell];
            }
        }

        for(int cell : topology.liveCells())
        {
            // Top of stack is a live piece for the player to move, and all stacks with the lowest height
            // can be moved to neighbours with the same height (this may be an occupied cell).
            if(heights[cell] == lowestValid && peek(cell) == colour)
            {
                for(int ncell : topology.neighbours()[cell])
                {
                    if(heights[ncell] == heights[cell])
                    {
                        actions.add(new Translate(cell, ncell));
                    }
                }
            }
        }

        // At history count 1 the swap alone makes the list non-empty, so no pass is added that
        // turn.
        if(histCount == 1)
        {
            actions.add(new SwapSides(-1));
        }
        if(actions.isEmpty())
        {
            actions.add(new ForcedPass());
        }
        return actions;
    }
    
    // Where who is 1 = WHITE, 2 = BLACK
    private final int peek(int cell)
    {
        if(heights[cell] == 0) return -1;   // Empty stack.
        int offset = 2*(heights[cell]-1);
        return stacks[cell] >>> offset;
    }

    // Player to move can move if there is a piece of the player's colour on top of a stack
    // and there is a neighbour (may be occupied) of the same height.
    private boolean canMove(int cell)
    {
        if(peek(cell) != colour) return false;
        for(int ncell : topology.neighbours()[cell])
        {
            if(heights[ncell] == heights[cell])
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void applyAction(ActionInstance ai)
    {
        if(ai.idx() == 1)
        {
            int from = ai.fromCell(this);
            int to = ai.toCell(this);
            pop(from);
            push(to,colour);

            // Update position hash
            hash ^= chashes[consecutivePasses];
            // The old pass-count key has just been removed. The count resets to zero and the zero
            // key goes back in, because a move breaks any run of passes.
            consecutivePasses = 0;
            hash ^= chashes[consecutivePasses];

            // Update highest stack counts
            recountHighest();
            // Update player to have tie-break advantage, if there is one.
            if(highest[mover] > highest[mover ^ 0x3] || (highest[mover] == highest[mover ^ 0x3]
                    && hicount[mover] > hicount[mover ^ 0x3]))
            {
                // Reached when the mover leads on highest stack, or ties on height and leads on
                // count. If the mover already held the tie-break, the two XORs cancel.
                hash ^= tbhashes[tiebreak];
                tiebreak = mover;
                hash ^= tbhashes[tiebreak];
            }
        }
        else if(ai.idx() == 3)
        {
            // Swap sides
            colour ^= 0x3;
            // Colour is flipped without mover, so from here on mover ^ colour is 3, because advp
            // flips both. highest, hicount and tiebreak are indexed by player, so they are
            // exchanged to follow the pieces.
            swap(highest);
            swap(hicount);
            tiebreak ^= 0x3;
        }
        else if(ai.idx() == 4)
        {
            hash ^= chashes[consecutivePasses];
            ++consecutivePasses;
            hash ^= chashes[consecutivePasses];
            // A second pass in a row settles the winner; chashes therefore needs keys for 0, 1 and
            // 2 passes.
            if(consecutivePasses > 1)
            {
                calcWinner();
            }
        }
        advp();
    }
    
    // Recomputes highest/hicount per player from the stacks' top pieces; called before advp.
    private final void recountHighest()
    {
        highest[1] = highest[2] = 0;
        hicount[1] = hicount[2] = 0;
        // mover ^ colour is 0 before a swap and 3 after it, so XOR with it turns a piece's colour
        // into the player who owns it. For example, after a swap a colour-2 top piece counts for
        // player 1.
        int offset = mover ^ colour;
        for(int cell : topology.liveCells())
        {
            if(heights[cell] == 0) continue;
            int who = peek(cell) ^ offset;
            if(heights[cell] > highest[who])
            {
                highest[who] = heights[cell];
                hicount[who] = 1;
            }
            else if(heights[cell] == highest[who])
            {
                ++hicount[who];
            }
        }
    }

    private final static void swap(int[] arr)
    {
    	int	tmp = arr[1];
    	arr[1] = arr[2];
    	arr[2] = tmp;
    }
    
    private final void calcWinner()
    {
        // A higher top stack wins, then more stacks at that height, then the tie-break holder. For
        // example, heights 3 and 3 with counts 2 and 1 give player 1.
        if(highest[1] > highest[2])
        {
            winner = 1;
        }
        else if(highest[2] > highest[1])
        {
            winner = 2;
        }
        else if(hicount[1] > hicount[2])
        {
            winner = 1;
        }
        else if(hicount[2] > hicount[1])
        {
            winner = 2;
        }
        else
        {
            winner = tiebreak;
        }
    }
    
    @Override
    public void nullMove()
    {
        defaultNullMove();
    }

    private final void advp()
    {
        // The old mover's key is removed and the new mover's key added. colour flips with mover,
        // so the link between them changes only on a swap.
        hash ^= phashes[mover];
        lastPlayer = mover;
        mover ^= 0x3;
        colour ^= 0x3;
        hash ^= phashes[mover];
    }
    
    @Override
    public final String getPlayerName(int who)
    {
        // Equal mover and colour means no swap has been made, so player 1 still has White.
        if(mover == colour)
        {
            return (who == 1) ? "Player 1(White)" : "Player 2(Black)";
        }
        return (who == 1) ? "Player 1(Black)" : "Player 2(White)";
    }

    @Override
    public String stateDescription(ViewerType viewerType, int who)
    {
        return super.stateDescription();
    }

    @Override
    public final List<Skin> skins()
   	{
        List<Skin> skins = super.skins();
        skins.add(new StackSkin());
        return skins;
    }

    @Override
    public final List<DrawableItem> drawables(Object resolver)
    {
        List<DrawableItem> drawables = super.drawables(resolver);
        // resolver must be a Drawer. render caches each stack image in it under the same key the
        // drawable item then refers to.
        Drawer drawer = (Drawer)resolver;
        for(int cell : topology.liveCells())
        {
            if(heights[cell] > 0)
            {
                StackSkin.render(drawer,
                				 heights[cell],
                				 stacks[cell]);
                drawables.add(new DrawableItem(cell, StackSkin.key(heights[cell], stacks[cell])));
            }
        }
        return drawables;
    }

    @Override
    public int[] getOwnedPieceCounts()
    {
        int[] counts = new int[numPlayers + 1];
        for(int cell = 0; cell < heights.length; cell++) if(heights[cell] > 0) counts[peek(cell)]++;
        return counts;
    }

    @Override
    public final void initHashes(int pieceDim, int boardDim, int playerDim)
    {
        Random r = HashGenerator.classRng(getClass());
        hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
        phashes = HashGenerator.hashArray1D(r, playerDim);
        // chashes is indexed by consecutivePasses from 0 to 2, and tbhashes by tie-break player 1
        // or 2.
        chashes = HashGenerator.hashArray1D(r, playerDim + 2);
        stackHashes = HashGenerator.hashArray3D(r, boardDim, boardDim, pieceDim);
        tbhashes = HashGenerator.hashArray1D(r, pieceDim);
    }
    
}
