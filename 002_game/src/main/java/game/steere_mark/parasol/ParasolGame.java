/*
 * Keeps the game state as bitboards: board[0] holds the empty live cells, and board[RED] and
 * board[BLUE] hold each colour's stones. LIVE and the PARASOLS list are built once in init and no
 * shown method changes them afterwards. On the first turn the mover chooses a colour; colour then
 * tracks which colour the player to move places, and advp flips it each time the turn passes.
 * Every later action adds a stone to an empty cell, and when board[0] empties, the parasols held
 * by each colour decide the winner. The hash is updated incrementally by XORing colour, placement
 * and mover keys.
 */
package game.steere_mark.parasol;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.Option;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * 
 * ParasolGame
 * 
 * Players fill a hex board; a parasol (a cell with all six neighbours) belongs to a colour
 * holding more than three of its seven cells. The colour owning more parasols wins.
 *
 */
public final class ParasolGame extends BaseGame 
{

	/** For internal use: The 'red player' (as in the piece colour) */
	private static final int RED  = 1;
	
	/** For internal use: The 'blue player' (as in the piece colour) */
	private static final int BLUE = 2;
	
	/** The current context */
	private Context2D context;
	
	/** The virtual-board contents (index 0 holds the empty cells) */
	private IBitBoard2D[] board;
	
	/** All live cells */
	private IBitBoard2D LIVE;
	
	/** Parasol positions */
	private IBitBoard2D[] PARASOLS;
	
	/** The colour placed by the current mover */
	private int colour;
	
	/**
	 * Constructor
	 */
	public ParasolGame() 
	{
	}

    /**
     * @see game.BaseGame#deepCopy()
     */
	@Override
	public final ParasolGame deepCopy() 
	{
		return new ParasolGame(this);
	}
	
    /**
     * Copy constructor.
     * @param other The instance to copy.
     */
    public ParasolGame(final ParasolGame other)
    {
    	super(other);

    	// context, PARASOLS and LIVE are shared with the source because no shown method changes
    	// them after init; the per-colour boards change with every move, so they are deep-copied.
    	this.context = other.context;
    	
    	this.board = new IBitBoard2D[other.board.length];
    	for (int who = 0; who < this.board.length; ++who) 
    	{
    		if (other.board[who] != null)
    			this.board[who] = other.board[who].deepCopy();
    	}
    	
    	this.colour = other.colour;
    	
    	// Copy by reference
    	this.PARASOLS = other.PARASOLS;
    	this.LIVE = other.LIVE;
    }

    /**
     * @throws FactoryException 
     * @see game.BaseGame#init(Object, Object)
     */
    @Override
    public final void init(final Object resolver, final Object json) throws FactoryException
    {
    	super.init(resolver, json);
    	// Every bitboard is created from this context, so all of them share the topology's
    	// dimensions.
    	this.context = new Context2D(this.topology.dimensions());
    	// One board per player plus index 0 for empty cells; RED and BLUE index the two colour
    	// boards.
    	this.board = new IBitBoard2D[this.numPlayers+1];
		for (int who = 0; who < this.board.length; ++who)
		{
			this.board[who] = this.context.createBitBoard2D();
		}
		
		this.LIVE = this.context.createBitBoard2D();

		// Prepare live-cell board local bitboard (only need to know what cells are live)
		for (final int cell : this.topology.liveCells()) 
		{
			this.LIVE.set(cell);
		}		

		// Empty cells start as every live cell.
		this.board[0] = this.LIVE.deepCopy();
		
		// Sized for at most one parasol per cell, then trimmed by copyOf to the number found.
		this.PARASOLS = new IBitBoard2D[this.topology.cellCount()];
	    int pos = 0;
		for (final int cell : this.topology.liveCells()) 
		{
			IBitBoard2D temp = this.context.createBitBoard2D(cell);
			temp = temp.allHexAdjacentInclusive(this.context);
			temp.and(this.LIVE);
			
			// A cardinality of 7 means the cell and all six neighbours are live, so cells on the
			// edge of the live area never centre a parasol.
			if (temp.cardinality() == 7) 
			{
				this.PARASOLS[pos++] = temp;
			}
		}
		this.PARASOLS = Arrays.copyOf(this.PARASOLS, pos);
		
		// Until the colour choice is made, colour equals the mover.
		this.colour = this.mover;
    }
    
    @Override
    public final List<ActionInstance> generateActions()
    {
    	// Actions are cached for the current state and returned unchanged once filled.
    	if (!this.actions.isEmpty()) return this.actions;
    	
    	// On the first turn the only actions are the two colour choices, carrying RED or BLUE as
    	// their choice value.
    	if (this.histCount == 1)
    	{
    		this.actions.add(new Option(RED, "Choose Red"));
    		this.actions.add(new Option(BLUE, "Choose Blue"));
    	}
    	else
    	{
			// Otherwise there is one Add per empty cell in ascending cell order, and a full board
			// yields an empty list.
			for (int cell = this.board[0].nextSetBit(0); cell >= 0; cell = this.board[0].nextSetBit(cell + 1)) 
			{
				actions.add(new Add(cell));
			}
    	}
    	
        return this.actions;
    }

    /**
     * @see game.BaseGame#applyAction(aiai.core.action.ActionInstance)
     */
    @Override
    public final void applyAction(final ActionInstance ai)
    {	
		// Actions whose idx() is 13 are cast to Option and set the colour.
		if (ai.idx() == 13)
		{
			this.colour = ((Option)ai).choice();
			this.hash ^= this.chashes[this.colour];

			// Choosing RED passes the turn through advp, which also flips colour so the next mover
			// places BLUE. Choosing BLUE changes neither the mover nor colour, so the chooser
			// places the first blue stone.
			if (this.colour == RED)
				advp();
		}
		else
		{
			final int to = ai.toCell(this);
			// The placement key is indexed by the placed colour and the target cell.
			this.hash ^= hashes[this.colour][to];
			
	        this.board[this.colour].set(to);
	        this.board[0].clear(to);
	        
	        if (this.board[0].isEmpty()) 
	        {
	        	int countR = 0;
	        	int countB = 0;
	        	// A parasol counts for a colour holding at least four of its seven cells; both
	        	// colours can never pass three in the same parasol, since 4 + 4 > 7.
	        	for (IBitBoard2D p : this.PARASOLS) 
	        	{
	        		IBitBoard2D tempB = p.deepCopy();
	        		tempB.and(this.board[BLUE]);
	        		if (tempB.cardinality() > 3) 
	        		{
	        			countB++;
	        		}

	        		IBitBoard2D tempR = p.deepCopy();
	        		tempR.and(this.board[RED]);
	        		if (tempR.cardinality() > 3) 
	        		{
	        			countR++;
	        		}
	        	}
	        	
	        	// Players are numbered like RED and BLUE. When the mover places colour, player
	        	// numbers match colours, otherwise they are swapped. A tie falls to the else
	        	// branch, so blue's holder wins. Example: mover 2, colour RED, countR 5, countB 4
	        	// gives winner BLUE, player 2, who places red.
	        	if (countR > countB) 
	        	{
	        		this.winner = this.mover == this.colour ? RED : BLUE;	
	        	}
	        	else
	        	{
	        		this.winner = this.mover == this.colour ? BLUE : RED;	
	        	}
	        }
	        
	        // The turn passes after every placement, including the last.
	        advp();
		}   
    }
    
    /**
     * XORs the outgoing mover's key out and the new mover's key in around advancePlayer, so the
     * hash tracks whose turn it is; XOR with BLUE ^ RED, which is 3, swaps colour between 1 and 2.
     */
    private final void advp()
    {
    	this.hash ^= this.phashes[this.mover];
        advancePlayer();
        this.colour ^= BLUE ^ RED;
		this.hash ^= this.phashes[this.mover];
    }
    
    /**
     * @see game.BaseGame#skins()
     */
    @Override
	public final List<Skin> skins()
    {
    	final List<Skin> skins = super.skins();
    	
    	skins.add(new DiscSkin());
    	skins.add(new TileSkin());
    	skins.add(new DotSkin());

		return skins;
    }
    
    @Override
    public String getPlayerName(final int who)
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("Player ").append(who);
        
        // Colours are shown only after the first action; as in the winner choice, player 1 is Red
        // when colour equals mover and Blue otherwise.
        if (this.histCount > 1)
        {	
	        sb.append(" (");
	        if (this.colour == this.mover)
	        	sb.append((who == 1) ? "Red" : "Blue");
	        else
	        	sb.append((who == 1) ? "Blue" : "Red");
	        sb.append(")");
        }
        
        return sb.toString();
    }
    
    /**
     * @see game.BaseGame#stateDescription()
     */
    @Override
    protected String stateDescription()
    {
    	// Counts held parasols with the same more-than-three rule that decides the winner.
    	int countR = 0;
    	int countB = 0;
    	for (IBitBoard2D p : this.PARASOLS) 
    	{
    		IBitBoard2D tempR = p.deepCopy();
    		IBitBoard2D tempB = p.deepCopy();
    		tempR.and(this.board[RED]);
    		tempB.and(this.board[BLUE]);
    		if (tempR.cardinality() > 3) 
    			countR++;
    		if (tempB.cardinality() > 3) 
    			countB++;
    	}
    	
        final StringBuilder sb = new StringBuilder();
        sb.append(super.stateDescription());
        sb.append("\n");
        sb.append("Red: " + countR + "\n");
        sb.append("Blue: " + countB);
		return sb.toString();
    }
    
    @Override
    public List<DrawableItem> drawables(final ViewerType viewerType, final int viewer, final Object resolver)
    {
        final List<DrawableItem> drawables = super.drawables(resolver);
        
    	// Every cell of a held parasol gets a tile in the holder's colour, so a cell inside
    	// several held parasols receives one tile for each of them.
    	for (IBitBoard2D p : this.PARASOLS) 
    	{
    		IBitBoard2D tempR = p.deepCopy();
    		IBitBoard2D tempB = p.deepCopy();
    		tempR.and(this.board[RED]);
    		tempB.and(this.board[BLUE]);

    		
    		for (int cell = p.nextSetBit(0); cell >= 0; cell = p.nextSetBit(cell + 1))
    		{
    			if (tempR.cardinality() > 3) 
    			{
    				drawables.add(new DrawableItem(cell, TileSkin.key(RED)));
    			}
    			if (tempB.cardinality() > 3) 
    			{
    				drawables.add(new DrawableItem(cell, TileSkin.key(BLUE)));
    			}
            }
    	}

		// Player indices 1 to numPlayers are used directly as colour-board indices, and each stone
		// becomes a disc.
		for (int clr = 1; clr <= this.numPlayers; ++clr)
		{
            for (int cell = this.board[clr].nextSetBit(0); cell >= 0; cell = this.board[clr].nextSetBit(cell + 1))
            {
                drawables.add(new DrawableItem(cell, DiscSkin.key(clr)));

                // Once the game is over, a stone whose cell centres a full seven-cell parasol also
                // gets a dot in the colour holding that parasol.
                if (isTerminal()) {
	                IBitBoard2D tempR = this.context.createBitBoard2D(cell);
	                tempR = tempR.allHexAdjacentInclusive(this.context);
	                tempR.and(this.LIVE);
	                if (tempR.cardinality() == 7)
	                {
	            		IBitBoard2D tempB = tempR.deepCopy();
	            		tempR.and(this.board[RED]);
	            		tempB.and(this.board[BLUE]);
	            		if (tempR.cardinality() > 3) 
	            		{
	            			drawables.add(new DrawableItem(cell, DotSkin.key(RED)));
	            		}
	                    if (tempB.cardinality() > 3) 
	                    {
	            			drawables.add(new DrawableItem(cell, DotSkin.key(BLUE)));
	                    }
	                } 
                }
            }
		}
        
        return drawables;
    }

	@Override
	public int[] getOwnedPieceCounts() 
	{
		// Index 0 counts the empty cells, and the other indices count each colour's stones.
		int[] counts = new int[this.board.length];
		
		for (int who = 0; who < this.board.length; ++who)
		{
			if (this.board[who] != null) counts[who] = this.board[who].cardinality();
		}
		
		return counts;
	}

    @Override
    public final void initHashes(int pieceDim, int boardDim, int playerDim)
    {
        final Random r = HashGenerator.classRng(this.getClass());
        hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
        phashes = HashGenerator.hashArray1D(r, playerDim);
        // chashes is indexed by colour, RED or BLUE, and is two entries longer than playerDim.
        chashes = HashGenerator.hashArray1D(r, playerDim+2);
    }

	@Override
	public void nullMove() 
	{
		defaultNullMove();
	}

}
