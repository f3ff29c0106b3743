/*
 * Implements a two-colour connection game on bitboards, where board[0] holds empty cells and
 * board[1] and board[2] hold the colours. init precomputes, for each shape and live cell, the
 * squares a piece covers, plus each colour's two goal sets. generateActions offers every shape at
 * every empty anchor that canApply accepts; canApply trial-places the piece and rejects it if it
 * creates a diagonal-only contact or a crosscut. applyAction places the piece, updates the hash
 * and checks for a connection, then advp switches mover and colour together. evaluate estimates a
 * result from random fill-in playouts on copies.
 */
package game.LBM.oli;

import aiai.core.action.ActionInstance;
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
import java.util.concurrent.ThreadLocalRandom;

public final class OliGame extends BaseGame
	{
	/**
	 * Shape codes index the first dimension of patterns and are shared with Add; the loops here
	 * run over 0 to 5.
	 */
	static final int O_SHAPE  = 0;
	static final int LV_SHAPE = 1;
	static final int LH_SHAPE = 2;
	static final int IV_SHAPE = 3;
	static final int IH_SHAPE = 4;
	static final int DOT_SHAPE = 5;
	
	
	private Context2D context;
	
	/**
	 * Indexed by colour, with 0 for empty; hasDiagonals checks that one colour's complement equals
	 * the other colour plus empty.
	 */
	private IBitBoard2D[]                          board;
	/**
	 * Colour the current mover places, 1 or 2; advp and swap toggle it with ^3, so it need not
	 * equal mover.
	 */
	private int colour;

	/**
	 * patterns[shape][cell] is the set of squares covered by that shape anchored at cell, or null
	 * where it would leave the grid.
	 */
	private IBitBoard2D[][] patterns;
	/**
	 * goals[colour][0] and goals[colour][1] are the two sets a colour must join; index 0 stays
	 * null.
	 */
	private IBitBoard2D[][] goals;
	
	public OliGame() { super(); }
	
	@Override
	public final OliGame deepCopy()
		{
		return new OliGame(this);
		}

	public OliGame(final OliGame that) 
		{
		super(that);
		this.context = that.context;
		// copy bitboards  
		this.board = new IBitBoard2D[that.board.length];
		// Null planes stay null in the copy.
		for (int who = 0; who < this.board.length; who++)
			if (that.board[who] != null) this.board[who] = that.board[who].deepCopy();
		this.colour = that.colour;
		// copy move-geometry
		this.patterns = that.patterns;
		// Pattern and goal arrays are shared with the source; the shown code only reads them after
		// init.
		this.goals = that.goals;
		}
	
	@Override
	public final void init(final Object resolver, final Object json) throws FactoryException
		{
		super.init(resolver,json);
		
		context = new Context2D(topology.dimensions());
		// One plane per player plus the empty plane at index 0.
		board = new IBitBoard2D[numPlayers + 1];
		for (int who = 0; who < board.length; who++)
			board[who] = context.createBitBoard2D();
		
		// set up move-patterns
		final int ROWS = topology.dimensions()[1], COLS = topology.dimensions()[0];
		patterns = new IBitBoard2D[6][topology.cellCount()];
		for(int shape = 0 ; shape <= 5 ; shape++)
			for(int cell : topology.liveCells())
				{
				IBitBoard2D temp = context.createBitBoard2D(cell);
				final int[] coords = topology.getCell(cell).gridPos;
				final int x = coords[0], y = coords[1];
				switch(shape)
				  {
				  case IH_SHAPE:
					  if (x + 1 < COLS)
					  	{
						temp.set(topology.calcCellId(x + 1, y));
						patterns[shape][cell] = temp;
					  	}
					  break;
				  case IV_SHAPE:
					  if (y + 1 < ROWS)
						{
						temp.set(topology.calcCellId(x,y + 1));
						patterns[shape][cell] = temp;
						}
					  break;
				  case LH_SHAPE:
					  // On a 5-column grid x = 2 passes (4 < 5) and covers columns 2, 3 and 4; x =
					  // 3 leaves the pattern null.
					  if (x + 2 < COLS)
						{
						temp.set(topology.calcCellId(x + 1, y));
						temp.set(topology.calcCellId(x + 2, y));
						patterns[shape][cell] = temp;
						}
					  break;
				  case LV_SHAPE:
					  if (y + 2 < ROWS)
						{
						temp.set(topology.calcCellId(x,y + 1));
						temp.set(topology.calcCellId(x,y + 2));
						patterns[shape][cell] = temp;
						}
					  break;
				  case O_SHAPE:
					  if ( x + 1 < COLS && y + 1 < ROWS )
						{
						temp.set(topology.calcCellId(x,y + 1));
						temp.set(topology.calcCellId(x + 1,y));
						temp.set(topology.calcCellId(x + 1,y + 1));
						patterns[shape][cell] = temp;
						}
					  break;
				  case DOT_SHAPE:
						// The anchor-only bitboard is the whole single-cell piece and needs no
						// bounds check.
						patterns[shape][cell] = temp;
					  break;
				 }
			}

		// set up goals
		goals = new IBitBoard2D[3][];
		goals[1] = new IBitBoard2D[]{ context.createBitBoard2D() , context.createBitBoard2D() };
		goals[2] = new IBitBoard2D[]{ context.createBitBoard2D() , context.createBitBoard2D() };
		for(int cell : topology.liveCells())
			{
			// Every live cell starts empty.
			board[0].set(cell);
			// Goal cells are those with no neighbour (-1) in an adjacency direction; colour 1 uses
			// directions 0 and 2, colour 2 uses 3 and 1.
			if(topology.adjacencies()[cell][0] == -1) goals[1][0].set(cell);
			if(topology.adjacencies()[cell][2] == -1) goals[1][1].set(cell);
			if(topology.adjacencies()[cell][3] == -1) goals[2][0].set(cell);
			if(topology.adjacencies()[cell][1] == -1) goals[2][1].set(cell);
			}
		
		// player 1 has black pieces
		colour = mover;

		}
	
	@Override
	public final List<aiai.core.action.ActionInstance> generateActions()
		{
		// Returns the cached list when it is non-empty rather than rebuilding it.
		if (!actions.isEmpty())	return actions;
		// Anchors range over empty cells only, each tried with all six shapes.
		for (int cell = board[0].nextSetBit(0); cell >= 0; cell =  board[0].nextSetBit(cell + 1))
			 for (int piece = 0; piece <= 5 ; piece++) 
				if ( canApply(cell,piece)) 
					actions.add(new Add(cell,piece));

		// With exactly one history entry the swap is offered, carrying the first colour-1 cell.
		if (histCount ==1) actions.add(new SwapSides(board[1].nextSetBit(0)));
		// Pass is added only when no placement or swap exists.
		if (actions.isEmpty()) actions.add(new ForcedPass());
		return actions;
		}

	private boolean canApply(final int cell, final int shape)
		{
		final IBitBoard2D pattern = patterns[shape][cell];
		if(pattern == null)	return false;
		// Every covered square must be empty.
		if(!board[0].contains(pattern)) return false;
		// Trial placement; the undo below is exact because contains guaranteed the squares were
		// empty and not in board[colour].
		board[colour].or(pattern);
		board[0].andNot(pattern);
		final boolean isCursed = hasDiagonals() || hasCrosscuts();
		board[colour].andNot(pattern);
		board[0].or(pattern);
		return !isCursed;
		}

	/**
	 * True when some 2x2 block holds the current colour on one diagonal but not on the cells
	 * between; the nw, w, n and ne, e, n shifts pick out the block's other three cells.
	 */
	private boolean hasDiagonals()
		{
		final IBitBoard2D complement = board[colour].deepCopy();
		complement.flip(context);
		final IBitBoard2D complement2 = board[colour^3].deepCopy();
		complement2.or(board[0]);
		// Consistency check; on mismatch both boards are printed in the exception.
		if(!complement2.equals(complement)) 
			throw new IllegalStateException("Should be the same!\n" + complement.toString(context,"") + "\n" + complement2.toString(context, ""));
		IBitBoard2D base= board[colour].deepCopy(); 
		base.and(nw(board[colour]));
		base.and(w(complement));
		base.and(n(complement));
		if(!base.isEmpty()) return true;
		
		base= board[colour].deepCopy(); 
		base.and(ne(board[colour]));
		base.and(e(complement));
		base.and(n(complement));
		if(!base.isEmpty()) return true;
		
		return false;
		}

	/**
	 * True when two adjacent empty cells, side by side in the first two tests and stacked in the
	 * last two, are flanked by both colours in a crossing arrangement, each tried with colours 1
	 * and 2 either way round.
	 */
	private boolean hasCrosscuts()
		{
		IBitBoard2D base = board[0].deepCopy();
		base.and(w(board[0])); base.and(s(board[1])); base.and(nw(board[1]));
		base.and(sw(board[2])); base.and(n(board[2]));
		if(!base.isEmpty()) return true;

		base = board[0].deepCopy();
		base.and(w(board[0])); base.and(s(board[2])); base.and(nw(board[2]));
		base.and(sw(board[1])); base.and(n(board[1]));
		if(!base.isEmpty()) return true;

		base = board[0].deepCopy();
		base.and(s(board[0])); base.and(se(board[1])); base.and(w(board[1]));
		base.and(e(board[2])); base.and(sw(board[2]));
		if(!base.isEmpty()) return true;

		base = board[0].deepCopy();
		base.and(s(board[0])); base.and(se(board[2])); base.and(w(board[2]));
		base.and(e(board[1])); base.and(sw(board[1]));
		if(!base.isEmpty()) return true;
	
		return false;
		}
	
	/**
	 * Each shift helper moves a deep copy, so the planes passed in stay unchanged.
	 */
	private IBitBoard2D w(final IBitBoard2D plane)
		{
		IBitBoard2D result = plane.deepCopy();
		result.shiftWest(context);
		return result;
		}

	private IBitBoard2D e(final IBitBoard2D plane)
		{
		IBitBoard2D result = plane.deepCopy();
		result.shiftEast(context);
		return result;
		}

	private IBitBoard2D n(final IBitBoard2D plane)
		{
		IBitBoard2D result = plane.deepCopy();
		result.shiftNorth(context);
		return result;
		}

	private IBitBoard2D s(final IBitBoard2D plane)
		{
		IBitBoard2D result = plane.deepCopy();
		result.shiftSouth(context);
		return result;
		}


	private IBitBoard2D sw(final IBitBoard2D plane)
		{
		IBitBoard2D result = plane.deepCopy();
		result.shiftSouthWest(context);
		return result;
		}


	private IBitBoard2D nw(final IBitBoard2D plane)
		{
		IBitBoard2D result = plane.deepCopy();
		result.shiftNorthWest(context);
		return result;
		}


	private IBitBoard2D se(final IBitBoard2D plane)
		{
		IBitBoard2D result = plane.deepCopy();
		result.shiftSouthEast(context);
		return result;
		}


	private IBitBoard2D ne(final IBitBoard2D plane)
		{
		IBitBoard2D result = plane.deepCopy();
		result.shiftNorthEast(context);
		return result;
		}

	@Override
	public final void applyAction(final ActionInstance ai)
		{
		// Swap flips colour and advances the player only when colour becomes 1; chashes[0] toggles
		// the swap into the hash.
		if (ai.isSwapSides()) 
			{
			colour ^= 3;
			if (colour == 1) advp();	
			hash ^= chashes[0];
			return;
			}
		if (ai.isPass()) { advp(); return;}
		final Add add = (Add) ai;

		// First, place the piece.

		final IBitBoard2D pattern = patterns[add.shape][add.cell];
		board[colour].or(pattern);
		board[0].andNot(pattern);
		// Hashes each newly covered square under its colour.
		for (int cell = pattern.nextSetBit(0); cell  >= 0 ; cell = pattern.nextSetBit(cell + 1))
			hash ^= hashes[colour][cell];

		// Second, check whether the new piece completes a connection for the mover.

		checkConnections(pattern);
		// The connection check must come before advp because it reads colour and sets winner to
		// the current mover.
		advp();
		}

	private boolean checkConnections(final IBitBoard2D pattern)
		{
		// Grows the new piece orthogonally through its own colour; a win needs that group to touch
		// both goal sets.
		final IBitBoard2D island = pattern.deepCopy();
		BitBoard2DUtils.accreteSquareOrtho(context,island,board[colour]);
		if(island.intersects(goals[colour][0]) && island.intersects(goals[colour][1]))
			winner = mover;
		// Reports any non-zero winner, including one set before this call.
		if (winner != 0) return true;
		return false;
		}

	// advance player and invert colour

	private final void advp() { hash ^= phashes[mover]; advancePlayer(); colour ^= 3; hash ^= phashes[mover];}							

	// return the player number for the black or white colour

	private final int blackPlayer() { return mover == colour ? 2 : 1;}
	private final int whitePlayer() { return mover == colour ? 1 : 2;}
	
	@Override
	public final String getPlayerName(final int who)
		{ 
		// Labels flip only when mover and colour fall out of step, as after a swap that does not
		// advance the player.
		if (mover == colour)
			return (who == 1) ? "Player 1 (Black)" : "Player 2 (white)";
		else
			return (who == 1) ? "Player 1 (White)" : "Player 2 (Black)";
		}
	
	// Set up graphics

	@Override
	public final List<Skin> skins()
		{
		final List<Skin> skins = super.skins();
		skins.add(new TileSkin());
		return skins;
		}
	
	@Override
	public String stateDescription(final ViewerType viewerType, final int who)
		{
		return super.stateDescription();
		}
	
	@Override
	public List<DrawableItem> drawables(ViewerType viewerType, int viewer, final Object resolver)
		{
		final List<DrawableItem> drawables = super.drawables(resolver);
		// The empty plane is skipped; each coloured cell is drawn with its colour's TileSkin key.
		for (int col = 1; col <= numPlayers; col++)
			for (int cell = board[col].nextSetBit(0); cell >= 0; cell =  board[col].nextSetBit(cell + 1)) 
				drawables.add(new DrawableItem(cell, TileSkin.key(col)));
		return drawables;
		}

	@Override
	public int[] getOwnedPieceCounts()
		{
		// Index 0 counts empty cells.
		final int[] counts = new int[board.length];
		for (int who = 0; who < board.length; who++)
			if (board[who] != null)
				counts[who] = board[who].cardinality();
		return counts;
		}
	
	@Override
	public final void initHashes(final int pieceDim, final int boardDim, final int playerDim)
		{
		Random r = HashGenerator.classRng(getClass());
		this.hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
		this.phashes = HashGenerator.hashArray1D(r,playerDim);
		// Two more entries than players; applyAction uses chashes[0] for swaps.
		this.chashes = HashGenerator.hashArray1D(r,playerDim + 2);
		}
	
	@Override
	public void nullMove()
		{
		defaultNullMove();
		}
	
	@Override
	public void evaluate()
		{
		// The base evaluation runs only outside debug, and the playouts below run either way and
		// overwrite winner.
		if (!debug) super.evaluate();
		ThreadLocalRandom r = ThreadLocalRandom.current();
		int c1margin = 0;
		for (int i = 0; i < 10; i++)
			{
			OliGame copy = this.deepCopy();
			// Each playout fills every empty cell singly with the copy's current colour, ignoring
			// shapes and curse tests, alternating via advp.
			while(!copy.board[0].isEmpty())
				{
				final int moveIndex = r.nextInt(copy.board[0].cardinality()); 
				final int cell = copy.board[0].nthSetBit(moveIndex);
				copy.board[copy.colour].set(cell);
				copy.board[0].clear(cell);
				copy.advp();
				}
			// Passing a goal edge as the seed grows the group from that edge. The copy's colour
			// field and winner are reset before each check so each colour is tested on its own.
			copy.colour = 1; copy.winner = 0;
			if(copy.checkConnections(copy.goals[1][0])) c1margin++;
			copy.colour = 2; copy.winner = 0;
			if(copy.checkConnections(copy.goals[2][0])) c1margin--;
			}
		// If colour 1 connects in 6 playouts and colour 2 in 3, c1margin is 3, so winner is 1 when
		// colour equals mover and 2 otherwise; a zero margin gives -1.
		if(c1margin > 0)
		winner = (colour == mover) ? 1 : 2;
		else if(c1margin < 0)
			winner = (colour == mover) ? 2 : 1;
		else
			winner = -1;
		}
	}
