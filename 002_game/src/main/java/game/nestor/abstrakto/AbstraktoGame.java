/*
 * Runs a two-player tile-laying game on bitboards, in which each move places a tile over a square
 * of four empty cells and uses up one tile of that cell type from the mover's stock. calcTargets
 * drives everything: generateActions, numActions and applyNthAction all recompute it, so action n
 * always means the n-th legal cell in ascending order. Every state change updates the incremental
 * hash by XORing out old values and XORing in new ones. When two passes come in a row, the empty
 * interior cells are split into orthogonally connected islands. Each island goes to the side with
 * more distinct tiles touching it, the player with more islands wins, and tiebreaker settles a
 * draw.
 */
package game.nestor.abstrakto;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.domain.Controller;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;
import game.BottomFirstGameDrawer;
import game.StrictController;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

/**
 * The game Abstrakto.
 *
 */
public final class AbstraktoGame extends BaseGame
{
	/**
	 * Type codes double as indexes into keyCells, the off rows, the second dimension of ohashes
	 * and the skin keys.
	 */
	static final int SOLID = 0;
	static final int LINE = 1;
	static final int CROSS = 2;
	
	private Context2D context;
	/**
	 * Index 0 holds empty cells; indexes 1 and 2 hold each player's covered cells.
	 */
	private IBitBoard2D[] board;
	/**
	 * Cells with exactly eight neighbours; only empty cells in this area form islands.
	 */
	private IBitBoard2D scoringArea;
	private IBitBoard2D playArea;
	private IBitBoard2D[] keyCells;
	/**
	 * Unplaced tile stock as off[player][type]; row 0 is never allocated.
	 */
	private int[][] off;
	/**
	 * Holds, for each covered cell, the move index at which it was covered, so the four cells of
	 * one tile share an id.
	 */
	private int[] tileIds;
	/**
	 * Indexed [player][type][stock count]; sized 32 in initHashes, so stock counts must stay
	 * within 0..31.
	 */
	private long[][][] ohashes;
	/**
	 * Maps a move index to the anchor cell of the tile placed at that move, or -1.
	 */
	private int[] toDraw;
	
    public AbstraktoGame()
    {
    }
    
    @Override
    public final AbstraktoGame deepCopy()
    {
        return new AbstraktoGame(this);
    }

    /**
     * Board, stock, tileIds and toDraw are copied because moves change them; the area masks,
     * context and ohashes are set once in init and shared.
     */
    public AbstraktoGame(AbstraktoGame that)
    {
        super(that);
        this.context = that.context;
        this.board = new IBitBoard2D[that.board.length];
        for(int who=0;who<board.length;++who) board[who] = that.board[who].deepCopy();
        this.toDraw = that.toDraw.clone();
        this.tileIds = that.tileIds.clone();
        this.off = new int[3][];
        this.off[1] = that.off[1].clone();
        this.off[2] = that.off[2].clone();
        this.scoringArea = that.scoringArea;//no need to duplicate these, they never change
        this.playArea = that.playArea;
        this.keyCells = that.keyCells;
        this.ohashes = that.ohashes;
    }       
	
    @Override
    public final void init(Object resolver, Object json) throws FactoryException
    {
        super.init(resolver,json);
        this.context = new Context2D(topology.dimensions());
        this.keyCells = new IBitBoard2D[3];
        for(int type=0;type<keyCells.length;++type)
        {
        	keyCells[type] = context.createBitBoard2D();
        }
        this.board = new IBitBoard2D[numPlayers+1];
        for(int who=0;who<board.length;++who){ board[who] = context.createBitBoard2D(); }
        this.scoringArea = context.createBitBoard2D();
        this.playArea = context.createBitBoard2D();
        // Every cell starts empty.
        board[0].flip(context);
        for(int cell : topology.liveCells())
        {
        	final int type = classify(cell);
        	if (topology.neighbours()[cell].length == 8)
        	{
        		scoringArea.set(cell);
        	}
        	keyCells[type].set(cell);
        	playArea.set(cell);
        	// A CROSS cell is not playable if it, or the neighbour at adjacency index 4, has fewer
        	// or more than eight neighbours.
        	if ((type == CROSS) && 
        		((topology.neighbours()[cell].length != 8)
        		|| (topology.neighbours()[topology.adjacencies()[cell][4]].length != 8)))
        	{
        		playArea.clear(cell);
        	}
        }
        toDraw = new int[topology.cellCount()];
        Arrays.fill(toDraw, -1);
        this.off = new int[3][];
        // Each player starts with six tiles of each type unless JSON overrides them.
        this.off[1] = new int[] { JSONUtilities.findInt(json, "blueSolid", 6),JSONUtilities.findInt(json, "blueLine", 6),JSONUtilities.findInt(json, "blueCross", 6) };
        this.off[2] = new int[] { JSONUtilities.findInt(json, "orangeSolid", 6),JSONUtilities.findInt(json, "orangeLine", 6),JSONUtilities.findInt(json, "orangeCross", 6) };
        final Random r = new Random(seed);
        // Example: removeRandom 2 takes two tiles from each player's stock, at types picked by a
        // Random seeded from seed, possibly twice from the same type.
        int rCount = JSONUtilities.findInt(json, "removeRandom", 0);
        while(rCount-- > 0)
        {
        	off[1][r.nextInt(3)]--;
        	off[2][r.nextInt(3)]--;
        }        
        this.tileIds = new int[topology.cellCount()];
    }
    
    @Override
    public final List<ActionInstance> generateActions()
    {
        // The list is cached until resetActions clears it after each move.
        if (!actions.isEmpty()) return actions;
        final IBitBoard2D targets = calcTargets();
        for(int t = targets.nextSetBit(0);t>=0;t=targets.nextSetBit(t+1))
        {
            actions.add(new Add(t));
        }
        if (actions.isEmpty()) actions.add(new ForcedPass());
        return actions;
    }
    
    private final IBitBoard2D calcTargets()
    {
    	// The empty set is shifted east, south, west and north, ANDed with the empty cells after
    	// the first three shifts, and so returns to its own position. As a result, a cell survives
    	// only if the whole square the shifts pass through is empty, which is the square doAdd
    	// covers.
    	final IBitBoard2D targets = board[0].deepCopy();
    	targets.shiftEast(context);
    	targets.and(board[0]);
    	targets.shiftSouth(context);
    	targets.and(board[0]);
    	targets.shiftWest(context);
    	targets.and(board[0]);
    	targets.shiftNorth(context);
    	for(int type=0;type<3;++type)
    	{
    		// Dropping exhausted types guarantees that doAdd decrements a count that is at least
    		// 1, so the count never goes below 0.
    		if (off[mover][type] <= 0) targets.andNot(keyCells[type]);
    	}
    	targets.and(playArea);
    	return targets;
    }
    
    final int classify(int cell)
    {
    	final int[] coords = topology.getCell(cell).gridPos;
    	// Example: grid (2,1) gives px 1, py 1 and so CROSS; (1,0) gives SOLID; (0,0) gives LINE.
    	final int px = (coords[0]+1)&1;
    	final int py = (coords[1]+0)&1;
    	if ((px == 1) && (py == 1))
    	{
    		return CROSS;
    	}
    	if ((px == 0) && (py == 0))
    	{
    		return SOLID;
    	}
    	return LINE;    	
    }

    @Override
    public int numActions()
    {
    	final IBitBoard2D targets = calcTargets();
    	// With no targets, the single ForcedPass still counts as one action.
    	return Math.max(1,targets.cardinality());
    }    

    @Override
    public void applyActionOrIndex(int n, ActionInstance action)
    {
        applyNthAction(n);
    }    

    @Override
    public final void applyAction(ActionInstance ai)
    {
        // Moves are applied only by index through applyNthAction.
        throw new IllegalStateException("Can't get here!");
    }
    
    @Override
    public void applyNthAction(int n)
    {
        long oldHash = hash;
        final IBitBoard2D targets = calcTargets();
        if (targets.cardinality() == 0)
        {
        	doPass();
        }
        else
        {
        	// nthSetBit walks cells in ascending order, the same order generateActions uses when
        	// it adds Add actions, so index n picks the same cell in both.
        	final int to = targets.nthSetBit(n);
        	doAdd(to);
        }
        histCount++;
        lastHashDelta = oldHash ^ hash;
        resetActions();
    }
    
    private final void doPass()
    {
        // The mover and pass-count terms are XORed out before they change and XORed back in
        // afterwards, so hash always reflects the current values.
        hash ^= phashes[mover];
        hash ^= chashes[consecutivePasses];
    	consecutivePasses++;
        // Two passes in a row end the game and fix the winner.
        if (consecutivePasses >= 2)
        {
            calcWinner();
        }    	
        advancePlayer();
        hash ^= chashes[consecutivePasses];
        hash ^= phashes[mover];
    }
    
    private final void doAdd(final int to)
    {
        hash ^= phashes[mover];
        hash ^= chashes[consecutivePasses];
        consecutivePasses = 0;
    	// Recording is by history index, so drawables can redraw tiles in placement order.
    	toDraw[histCount] = to;
    	final int type = classify(to);
    	final int ns[] = topology.adjacencies()[to];
    	// a tile covers the target cell and three of its neighbours
    	setCell(mover,to);
    	setCell(mover,ns[3]);
    	setCell(mover,ns[4]);
    	setCell(mover,ns[5]);
    	// Swaps the hash term for the old stock count for the term for the new one; for example, a
    	// count going from 6 to 5 replaces ohashes[p][t][6] with ohashes[p][t][5].
    	hash ^= ohashes[mover][type][off[mover][type]];
    	off[mover][type]--;
        hash ^= ohashes[mover][type][off[mover][type]];
        advancePlayer();
        hash ^= chashes[consecutivePasses];
        hash ^= phashes[mover];
    }
    
    private void calcWinner()
    {
    	final int[] scores = calcScores();
    	if (scores[1] > scores[2])
    	{
    		winner = 1;
    	}
    	else if (scores[1] < scores[2])
    	{
    		winner = 2;
    	}
    	else
    	{
    		// Equal island counts fall to tiebreaker, which can return -1.
    		winner = tiebreaker();
    	}
    }
    
    private final int islandOwner(final IBitBoard2D island)
    {
    	// The owner is the side with more distinct tiles, not cells, orthogonally touching the
    	// island; 0 means neither side has more.
    	final IBitBoard2D neighbours = island.allOrthAdjacent(context);
    	final IBitBoard2D blues = board[1].deepCopy();
    	blues.and(neighbours);
    	final IBitBoard2D oranges = board[2].deepCopy();
    	oranges.and(neighbours);
    	final int otiles = countMatchingTiles(oranges);
    	final int btiles = countMatchingTiles(blues);
    	if (btiles > otiles)
    	{
    		return 1;
    	}
    	if (btiles < otiles)
    	{
    		return 2;
    	}
    	return 0;
    }
    
    private final int countMatchingTiles(final IBitBoard2D test)
    {
    	final BitSet matches = new BitSet();
    	for(int cell = test.nextSetBit(0);cell>=0;cell = test.nextSetBit(cell+1))
		{
    		// Counts tiles, not cells, by setting one bit per tile id.
    		matches.set(tileIds[cell]);
		}
    	// A tile touching an island with two of its cells still counts once.
    	return matches.cardinality();
    }
  
    private int tiebreaker()
    {
 	    // Finds the owned island with the most touching tiles of both colours combined. Because
 	    // every owned island has a size of at least 1, the first one always beats the starting
 	    // bestScore of 0.
 	    int bestScore = 0;
 	    int players = 0;
    	final IBitBoard2D targets = board[0].deepCopy();
    	targets.and(scoringArea);
    	for(int t = targets.nextSetBit(0);t>=0;t=targets.nextSetBit(t+1))
    	{    		
    		final IBitBoard2D island = context.createBitBoard2D(t);
    		BitBoard2DUtils.accreteSquareOrtho(context,island,targets);
    		targets.andNot(island);
    		final IBitBoard2D neighbours = island.allOrthAdjacent(context);
        	final IBitBoard2D blues = board[1].deepCopy();
        	blues.and(neighbours);
        	final IBitBoard2D oranges = board[2].deepCopy();
        	oranges.and(neighbours);
        	final int otiles = countMatchingTiles(oranges);
        	final int btiles = countMatchingTiles(blues);
        	final int size = otiles+btiles;
        	int owner = 0;
        	if (btiles > otiles)
        	{
        		owner = 1;
        	}
        	if (btiles < otiles)
        	{
        		owner = 2;
        	}
        	if (owner != 0)
        	{
        		if (size > bestScore)
        		{
        			bestScore = size;
        			players = owner;
        		}
        		else if (size == bestScore)
        		{
        			// Owners are 1 and 2, so players acts as a bit mask: a blue island of size 5
        			// and an orange island of size 5 give 1|2 = 3.
        			players |= owner;
        		}
        	}
    	}
    	// A mask of 3, or 0 when no island is owned, gives -1.
    	if (Integer.bitCount(players) != 1)
    	{
    		return -1;
    	}
    	return players;
    }
    
    private final int[] calcScores()
    {
    	final int[] scores = new int[numPlayers+1];
    	final IBitBoard2D targets = board[0].deepCopy();
    	targets.and(scoringArea);
    	// Each island is grown from one empty scoring cell and then removed from targets, so every
    	// cell is counted in exactly one island.
    	for(int t = targets.nextSetBit(0);t>=0;t=targets.nextSetBit(t+1))
    	{    		
    		final IBitBoard2D island = context.createBitBoard2D(t);
    		BitBoard2DUtils.accreteSquareOrtho(context,island,targets);
    		targets.andNot(island);
    		int owner = islandOwner(island);
    		// Islands that neither side owns are tallied in scores[0].
    		scores[owner]++;
    	}    	
    	return scores;
    }
    
	private void setCell(int who, int to)
	{
		board[who].set(to);
    	board[0].clear(to);
    	hash ^= hashes[who][to];
    	// histCount only advances after all four setCell calls, so every cell of the tile gets the
    	// same id.
    	tileIds[to] = histCount;
	}   
	
    @Override
    public final List<Skin> skins()
    {
        final List<Skin> skins = super.skins();
        // Index 0 stays null; the skin skips it.
        final Color[] colors = new Color[3];
        colors[1] = Colours.BLUE.getColour();
        colors[2] = Colours.ORANGE.getColour();
        skins.add(new AbstraktoCounterSkin(colors));
        return skins;
    }   
    
    @Override
    public String getPlayerName(final int who)
    {
        // Any player number other than 1 is named Orange.
        return (who == 1) ? "Blue" : "Orange";
    }
    
    @Override
    public final String stateDescription()
    {
    	final int[] scores = calcScores();
    	return super.stateDescription()+
    			"\nBlue: "+scores[1]+
    			"\nOrange: "+scores[2];
    }
    
    @Override
    public Drawer getDrawer(final int width, final int height,final EnumSet<DisplayFlag> f)
   {
        return new BottomFirstGameDrawer(this,width,height,f);
   }

   @Override
   public Controller getController(final int width, final int height)
   {
        return new StrictController(this,width,height);
   }    
   
    @Override
    public final List<DrawableItem> drawables(Object resolver)
    {
    	List<DrawableItem> drawables = super.drawables(resolver);
    	for(int h = 0;h<toDraw.length;++h)
    	{
    		if (toDraw[h] >= 0)
    		{
    			// The colour comes from the parity of the move index: even moves use player 1's
    			// image, odd moves player 2's.
    			drawables.add(new DrawableItem(toDraw[h],AbstraktoCounterSkin.key((h&1) == 0 ? 1 : 2)));
    		}
    	}
    	// At the end of the game, each owned island is overlaid with its owner's "x" image and the
    	// stock display is skipped.
    	if (isTerminal())
		{
	    	final IBitBoard2D targets = board[0].deepCopy();
	    	targets.and(scoringArea);
	    	for(int t = targets.nextSetBit(0);t>=0;t=targets.nextSetBit(t+1))
	    	{    		
	    		final IBitBoard2D island = context.createBitBoard2D(t);
	    		BitBoard2DUtils.accreteSquareOrtho(context,island,targets);
	    		targets.andNot(island);
	    		int who = islandOwner(island);
	    		if (who != 0)
	    		{
		    		for(int s = island.nextSetBit(0);s>=0;s=island.nextSetBit(s+1))
		    		{
		    			drawables.add(new DrawableItem(s,AbstraktoCounterSkin.key(who)+"x")); 
		    		}	    			
	    		}
	    	}		
			return drawables;
		}
    	for(int who=1;who<=2;++who)
		{
			for(int type : new int[] { SOLID, LINE, CROSS })
			{
				int cell = offset(who, type);
				String key = AbstraktoCounterSkin.key(who,type);
				if (off[who][type] > 0)
				{
					drawables.add(new DrawableItem(cell,key));
				}
				// The count is drawn even when the stock is empty, so 0 still appears after the
				// tile image disappears.
				drawText(drawables,(Drawer)resolver,Integer.toString(off[who][type]),cell,Color.WHITE);
			}
		}	       
        return drawables;
    }    
    
    @Override
    protected void drawText(final List<DrawableItem> result,final Drawer drawer,final String text,int cell,final Color colour)
    {
        // Each text and colour pair is rendered once and then reused through the drawer's key
        // store.
        final String key = text+"#"+colour.getRGB();
        if (!drawer.containsKey(key))
        {
            final BufferedImage bi = FontUtilities.createTextImage(text,1.0,colour,drawer.cellSize(),drawer.cellSize());
            drawer.add(key,new ImageSet(-bi.getWidth()/2,-bi.getHeight()/2,16,bi));                            
        }
        result.add(new DrawableItem(cell,key));        
    }
    
    final int offset(final int who,final int type)
    {
    	// These positions lie beyond the board's own cell indexes. Example: with 64 cells and
    	// dimensions()[1] of 8, Blue's SOLID, LINE and CROSS are at 69, 72 and 75, and Orange's
    	// are 24 higher.
    	final int BASE = topology.cellCount()+ 2*AbstraktoGame.CROSS+1;
    	final int OFFSET = topology.dimensions()[1]*(AbstraktoGame.CROSS+1);
    	return (BASE+(int)((who == 1) ? 0 : OFFSET) + type*(AbstraktoGame.CROSS+1));
    }

    @Override
    public int[] getOwnedPieceCounts()
    {
        final int counts[] = new int[board.length];
        for(int who=0;who<board.length;++who)
        {
            if (board[who] != null)
            {
            	// For index 0 this counts the empty cells.
            	counts[who] = board[who].cardinality();
            }
        }
        return counts;
    }  
    
    @Override
    public final void initHashes(final int pieceDim,final int boardDim,final int playerDim)
    {
        // All tables come in sequence from one generator, so reordering these calls changes every
        // hash value.
        final Random r = HashGenerator.classRng(getClass());
        this.hashes = HashGenerator.hashArray2D(r,pieceDim,boardDim);
        this.ohashes = HashGenerator.hashArray3D(r,playerDim,3,32);
        this.phashes = HashGenerator.hashArray1D(r,playerDim);
        this.chashes = HashGenerator.hashArray1D(r,playerDim+2);
    }
  
    @Override
    public void nullMove()
    {
    	defaultNullMove();
    }
}
