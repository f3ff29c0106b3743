package game.pushfight;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Translate;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.BitTwiddling;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Push Fight.
 * 
 * The board is held as a set of bit-sets, one per piece type and owner, plus one for the empty cells.
 */
public final
class PushFightGame extends BaseGame implements MinimaxGame
{
	private static final int
	CIRCLE_OFFSET = 0,
	SQUARE_OFFSET = 2,
	TT_MOVE_1	= 0,
	TT_MOVE_2	= 1,
	TT_PUSH		= 2;

	
	private Context2D context;
	
	/*
	 * State: a bit-set per layer.
	 * board[0] is the set of empty cells, board[1] and board[2] are the circles of players 1 and 2,
	 * board[3] and board[4] are the squares of players 1 and 2.
	 */
	private int[] board;
	private int anchor;						// location of the anchor or 0 if not yet placed
	private int turnType;					// TT_MOVE_1, TT_MOVE_2 or TT_PUSH
	private long[] thashes;					// hashes per turn type
	
	/** Some pre-created bit-sets for faster operation **/
	private static final int
		ONBOARD		= 2097151806,
		MASK_L		= 2139062143,
		MASK_R		= -16843010,
		MASK_T		= 16777215,
		MASK_B		= -256,
		EDGE_R		= 1082163232,
		EDGE_L		= 67174658,
		EDGE_B		= 49408,
		EDGE_T		= 8585216,
		EDGES		= EDGE_L|EDGE_R|EDGE_B|EDGE_T,
		L			= 202313486,
		R			= 1894838320,
		BORDER		= 406592536;
		
	// placement cells per player
	private static final int STAGING[] = new int[] {0, L, R};

	  
	  
	/** Positional evaluation maps. **/
	private static final int
		OFF		= 0,	// off board
		WEK		= 0,	// weak position
		STG		= 1,	// staging position
		EDG		= 6,	// edge position
		CTR		= 10;	// central position
	private static final int[] POS_VALUES_CIRCLE = new int[]
	{
			OFF, STG, EDG, EDG, EDG, OFF, OFF, OFF,
			STG, CTR, CTR, CTR, CTR, CTR, OFF, OFF,
			OFF, OFF, CTR, CTR, CTR, CTR, CTR, STG,
			OFF, OFF, OFF, EDG, EDG, EDG, STG, OFF,
	};
		
	private static final int[] POS_VALUES_CIRCLE2 = new int[]
	{
		OFF, STG,
		EDG, EDG, EDG, OFF, OFF, OFF,
		STG, CTR, CTR, CTR, CTR, CTR, OFF, OFF,
		OFF, OFF, CTR, CTR, CTR, CTR, CTR, STG,
		OFF, OFF, OFF, EDG, EDG, EDG, STG, OFF,
	};
	private static final int[] POS_VALUES_SQUARE = new int[]
	{
			OFF, STG, CTR, CTR, CTR, OFF, OFF, OFF,
			STG, CTR, CTR, CTR, CTR, CTR, OFF, OFF,
			OFF, OFF, CTR, CTR, CTR, CTR, CTR, STG,
			OFF, OFF, OFF, CTR, CTR, CTR, STG, OFF,
	};

	
	/** No-argument constructor */
	public PushFightGame() {}

	@Override public final PushFightGame deepCopy() { return new PushFightGame(this); }
	/**
	 * The board array is cloned because moves change it, while context and the hash table for turn
	 * types are shared, since nothing here writes to them after setup.
	 */
	public PushFightGame(PushFightGame toCopy)
	{
		super(toCopy);
		this.context = toCopy.context;
		this.board = toCopy.board.clone();
		this.anchor = toCopy.anchor;
		this.turnType = toCopy.turnType;
		this.thashes = toCopy.thashes;
	}

	/**
	 * {@inheritDoc}<p>
	 */
	@Override
	public final void init(Object resolver, Object json) throws FactoryException
	{
		super.init(resolver, json);
		
		context = new Context2D(topology.dimensions());		
		
		this.board = new int[5];
		// Every on-board cell starts empty; bits outside ONBOARD are never set in any layer, so
		// shifts in the flood fill cannot reach them.
		board[0] = ONBOARD;
		
		anchor = 0;
	}
	

	@Override
	public String name() {
		return defaultName();
	}


	/** {@inheritDoc} */
	@Override
	public String getInitialStateDescription()
	{
		return super.getInitialStateDescription();
	}


	@Override
	public final List<ActionInstance> generateActions()
	{
		if (!actions.isEmpty()) return actions;
		
		// placement phase: five pieces per player
		if (histCount < 10)
		{
			// Each placement turn offers every empty cell in the mover's staging area; the board
			// mask keeps cells already filled out.
			for (int temp=board[0] & STAGING[mover]; temp!=0; )
			{
				int cell = Integer.numberOfTrailingZeros(temp);
				// Clearing the lowest set bit walks the set one cell per pass, so each cell is
				// visited exactly once.
				temp &= ~(1<<cell);
				actions.add(new Add(cell));
			}
			return actions;
		}

		//	moves
		if (turnType != TT_PUSH)
			generatePositioningMoves();
		
		///	push moves
		generatePushMoves();
			
		///	no other moves - pass
		if (actions.isEmpty()) actions.add(new ForcedPass());
		
		return actions;
	}
	
	/**	Generate positioning moves: any of the mover's pieces to any empty cell reachable from it. */
	private void generatePositioningMoves()
	{
		// Both of the mover's piece types may move; their layers are combined so one loop covers
		// all of them.
		for (int temp = (board[SQUARE_OFFSET+mover]|board[CIRCLE_OFFSET+mover]); temp!=0;)
		{
			int cell = Integer.numberOfTrailingZeros(temp);
			temp &= ~(1<<cell);
			
			// generate all possible positions for movement of this piece
			int pos = floodfill(cell);
			while (pos != 0)
			{
				int to = Integer.numberOfTrailingZeros(pos);
				pos &= ~(1<<to);
				actions.add(new Translate(cell, to));
			}
		}		
	}
	
	/** Generate push moves; only squares can push */
	private void generatePushMoves()
	{
		for (int temp = board[SQUARE_OFFSET+mover]; temp!=0;)
		{
			int cell = Integer.numberOfTrailingZeros(temp);
			temp &= ~(1<<cell);

			// North
			addPushIfPossible(cell, 0, EDGE_T);

			// East
			addPushIfPossible(cell, 1, EDGE_R);

			// South
			addPushIfPossible(cell, 2, EDGE_B);

			// West
			addPushIfPossible(cell, 3, EDGE_L);
		}
		
		
		// pass move
		if (actions.isEmpty())
			actions.add(new ForcedPass());
	}
	
	/** Add a push in direction dirn if the adjacent cell is occupied and the line of pieces
	 * reaches an empty cell or the given edge before the anchor */
	private final void addPushIfPossible(int cell, int dirn, int edge)
	{
		int[] ray = topology.radials()[cell][dirn];
		// A push needs a piece next to the pusher in that direction; an empty first cell or a ray
		// leaving the board gives no push.
		if (ray.length == 0 || isSet(board[0], ray[0])) return;
		// Check for somewhere to push to: an empty cell or the edge, with no anchor first
		for (int p: ray)
		{
			// The anchored piece blocks the line, so a push that would move it is not offered.
			if (p == anchor) break;
			// The line may end at an empty cell, or at an edge cell whose piece would be pushed
			// off.
			if (isSet(board[0], p) || isSet(edge, p))
			{
				actions.add(new Push(cell, dirn, ray[0]));
				return;
			}
		}	
	}

	

	/**	Check whether a bit flag is set in a bit field */
	private static boolean isSet(int layer, int cell)
	{
		if ((layer & (1<<cell)) != 0) return true;
		return false;
	}
	
	@Override
	public String stateDescription(ViewerType viewerType, int whom)
	{
		if (isTerminal()) return super.stateDescription();
		
		if (histCount < 10)
			switch (histCount%5)
			{
			case 0:
			case 1:
			case 2:
				return getOwnerName() + " to add a square piece";
			default:
				return getOwnerName() + " to add a round piece";
			}
		else
			switch (turnType)
			{
			case TT_MOVE_1: return getOwnerName() + " to move a piece (1/2), or push";
			case TT_MOVE_2: return getOwnerName() + " to move a piece (2/2), or push";
			case TT_PUSH:	return getOwnerName() + " to push";
			default: throw new IllegalStateException("Can't get here!");
			}
	}
	

	/*
	 * State transitions 
	 */
	@Override
	public final void applyAction(ActionInstance ai)
	{
		// The mover, turn type and anchor keys are taken out here and put back for the new state
		// at the end, so the hash changes by XOR in both steps.
		hash ^= phashes[mover];
		hash ^= thashes[turnType];
		hash ^= hashes[0][anchor];	// always flip anchor out
		
		int from = ai.fromCell(this);
		int to = ai.toCell(this);
		
		switch(ai.idx())
		{
		case 4:
			// With two players, mover^3 swaps 1 and 2, so the side whose move made idx 4 loses.
			winner = mover^3;
			hash ^= chashes[winner];
			break;
		case 0:
			// Each player places five pieces in turn: indices 0 to 2 of each block of five are
			// squares and 3 and 4 are circles, and the player changes only after the fifth.
			switch (histCount%5)
			{
			case 0: 
			case 1:
			case 2: 
				addPiece(to, SQUARE_OFFSET+mover); 
				hash ^= hashes[0][anchor];
				// Placement turns key the turn-type hash by turnType, which matches what the end
				// of this method does.
				hash ^= thashes[turnType];
				hash ^= phashes[mover];
				return;
			case 3: 
				addPiece(to, CIRCLE_OFFSET+mover);
				hash ^= hashes[0][anchor];
				hash ^= thashes[turnType];
				hash ^= phashes[mover];
				return;
			case 4: 
				addPiece(to, CIRCLE_OFFSET+mover); 
				advancePlayer(); 
				turnType = TT_MOVE_1; 
				hash ^= hashes[0][anchor];
				hash ^= thashes[turnType];
				hash ^= phashes[mover];
				return;
			default: 
				hash ^= hashes[0][anchor];
				hash ^= thashes[turnType];
				hash ^= phashes[mover];
				return;
			}

		case 1:
			int layer = grabPiece(from);
			addPiece(to, layer);
			// TT_MOVE_1 becomes TT_MOVE_2, and TT_MOVE_2 becomes TT_PUSH, where only pushes are
			// generated.
			++turnType;
			break;
		
		case 100:
			int[] ray = topology.radials()[from][((Push)ai).dirn];
			layer = grabPiece(from);
			// Each cell along the ray takes the piece from the cell behind it, and the loop stops
			// once an empty cell takes a piece.
			for (int cell: ray)
			{
				int layer2 = grabPiece(cell);
				addPiece(cell, layer);
				layer = layer2;

				if (layer == 0)	// reached an empty cell
					break;
			}
			// a piece left over has been pushed off the board
			switch (layer)
			{
			case 1:
			case 3:
				winner = 2;	// player 1's piece pushed off
				hash ^= chashes[winner];
				break;
			case 2:
			case 4:
				winner = 1;	// player 2's piece pushed off
				hash ^= chashes[winner];
				break;
			}
			advancePlayer();
			turnType = TT_MOVE_1;
			// The anchor goes onto the pushing square's destination cell, which blocks the next
			// push through it.
			anchor = to;
			break;
		}		
		hash ^= hashes[0][anchor];
		hash ^= thashes[turnType];
		hash ^= phashes[mover];
	}


	/**	Add a piece of type layer to specified cell.
	 * NB: does NOT update anchor, this is state dependent!     */
	private final void addPiece(int cell, int layer)
	{
		int flag = 1<<cell;
		hash ^= hashes[layer][cell];
		board[layer] |= flag;
		board[0] &= ~flag;		
	}
	
	/**	Grab any piece off this cell, returning the relevant layer**/
	private final int grabPiece(int cell)
	{
		int flag = 1<<cell;
		// Layer 0 is skipped, so on an empty cell this returns 0 and changes neither the board nor
		// the hash.
		for (int layer=1; layer<board.length; ++layer)
			if (isSet(board[layer], cell))
			{
				hash ^= hashes[layer][cell];
				board[layer] &= ~flag;
				board[0] |= flag;
				return layer;
			}
		return 0;
	}

	
	

	// Skins for user configuration display
	@Override
	public final List<Skin> skins()
	{
		List<Skin> skins = super.skins();
		skins.add(new AnchorSkin());
		skins.add(new DiscSkin());
		skins.add(new SquareSkin());
		return skins;
	}
	

	@Override
	public List<DrawableItem> drawables(ViewerType viewerType, int who, Object resolver)
	{
		List<DrawableItem> drawables = super.drawables(resolver);

		// draw circles
		for (int player=1; player<=numPlayers; ++player)
	    	for (int temp=board[CIRCLE_OFFSET+player]; temp!=0;)
	    	{
	    		int cell = Integer.numberOfTrailingZeros(temp);
	    		temp &= ~(1<<cell);
	    		drawables.add(new DrawableItem(cell, DiscSkin.key(player)));
	    	}
		
		// draw squares
		for (int player=1; player<=numPlayers; ++player)
	    	for (int temp=board[SQUARE_OFFSET+player]; temp!=0;)
	    	{
	    		int cell = Integer.numberOfTrailingZeros(temp);
	    		temp &= ~(1<<cell);
	    		drawables.add(new DrawableItem(cell, SquareSkin.key(player)));
	    	}	
	    
		// anchor is drawn last
		if (anchor != 0)
			drawables.add(new DrawableItem(anchor, AnchorSkin.key()));
		
		return drawables;
	}
	

	/** {@inheritDoc} */
	@Override
	public int[] getOwnedPieceCounts()
	{
		int[] counts = new int[board.length];
		for (int layer=0; layer<board.length; ++layer)
			counts[layer] = BitTwiddling.countBits(board[layer]);
		return counts;
	}

	@Override
	public final void initHashes(int pieceDim, int boardDim, int playerDim)
	{
		Random r = HashGenerator.classRng(getClass());
		this.hashes = HashGenerator.hashArray2D(r, 5, boardDim);
		this.thashes = HashGenerator.hashArray1D(r, 3);		// one per turn type
		this.phashes = HashGenerator.hashArray1D(r, playerDim);	
		// Winner keys are indexed by player number, so the array is sized past playerDim to leave
		// room for indices 1 and 2.
		this.chashes = HashGenerator.hashArray1D(r, playerDim+2);		
	}

	/** Do a null move **/
	@Override
	public void nullMove() { defaultNullMove(); }
	
	
	@Override
	public int[] calcHeuristics()
	{
		final int[] scores = new int[numPlayers+1];

		// for each player
		for (int who=1; who<=numPlayers;++who)
		{
			// squares
			for (int temp=board[SQUARE_OFFSET+who]; temp!=0;)
			{
				int cell = Integer.numberOfTrailingZeros(temp);
				temp &= ~(1<<cell);
				int pos = floodfill(cell);	// this is potential move flood-fill
				
				// edge traps:
				// - edge piece whose reachable area touches no friendly piece
				if (isSet(EDGES, cell) && (expand(pos) & (board[CIRCLE_OFFSET+who]|board[SQUARE_OFFSET+who]))==0)
					scores[who^3] += debug? 64 : 16;
				// - edge piece that can only reach edge cells
				if (isSet(EDGES, cell) && (pos&EDGES) == pos)
					scores[who^3] += debug? 64 : 16;

				// score for territory is the size of the flood-fill
				scores[who] += BitTwiddling.countBits(pos);
				
				// positional (strength) weights
				scores[who] += POS_VALUES_SQUARE[cell];
			}
			
			// circles
			for (int temp=board[CIRCLE_OFFSET+who]; temp!=0;)
			{
				int cell = Integer.numberOfTrailingZeros(temp);
				temp &= ~(1<<cell);
				int pos = floodfill(cell);
				
				// edge traps:
				// - edge piece whose reachable area touches no friendly piece
				if (isSet(EDGES, cell) && (expand(pos) & (board[CIRCLE_OFFSET+who]|board[SQUARE_OFFSET+who]))==0)
					scores[who^3] += 100;
				// - edge piece that can only reach edge cells
				if (isSet(EDGES, cell) && (pos&EDGES) == pos)
					scores[who^3] += 100;
				
				// circle features
				scores[who] += BitTwiddling.countBits(pos);
				// Circles cannot push, so their positional weight is scaled up and counts for more
				// than that of squares.
				scores[who] += 9*POS_VALUES_CIRCLE[cell];
				
				// prefer to be adjacent to squares
				for (int ncell: topology.neighbours()[cell])
					if (isSet(board[SQUARE_OFFSET+who], ncell)) scores[who] += 10;
			}
		}
		return scores;
	}	

	
	/** Do a floodfill to determine all possible moves for a piece */
	private final int floodfill(int cell)
	{
		int pos = 1<<cell;
		// The fill grows by one step each pass, masked to empty cells, until nothing changes; the
		// start cell is therefore dropped, because it is occupied.
		for (int last=0; last!=pos;)
		{
			last = pos;
			// Each mask clears the bits that would wrap to the next row or fall off the word
			// before the shift.
			pos |= (last&MASK_R)>>>1; 
			pos |= (last&MASK_L)<<1;
			pos |= (last&MASK_T)<<8; 
			pos |= (last&MASK_B)>>>8;
			pos &= board[0];
		}
		return pos;
	}
	
	/** Expand single ring */
	private static final int expand(int last)
	{
		int pos = last;
		pos |= (last&MASK_R)>>>1; 
		pos |= (last&MASK_L)<<1;
		pos |= (last&MASK_T)<<8; 
		pos |= (last&MASK_B)>>>8;
		// Only the new ring is returned; the input cells are removed.
		return pos & ~last;
	}



	@Override public boolean isStable() { return true; }
	@Override public boolean isHeuristic() { return true; }

	
	@Override public int[] recommendedMoveOrder(int who, int maxply, int ply, int hint)
	{
		if (histCount < 10)
		{
			int[] moveorder = FastMaths.randomPermutation(ThreadLocalRandom.current(), numActions());

			// keep only placements inside BORDER, if there are any
			if (histCount==4 || histCount==9) return moveorder;
			int top = 0;
			int bot = moveorder.length;
			while (top<bot)
			{
				int idx = moveorder[top];
				int to = actions.get(idx).toCell(this);
				// Moves kept stay at the front; a dropped move is replaced by the last move still
				// in the range, and that cell is tested next.
				if (isSet(BORDER, to)) { ++top; continue; }
				
				// drop this move
				--bot;
				moveorder[top] = moveorder[bot];
			}
			// If no placement lies inside BORDER, the full shuffled order is returned rather than
			// an empty one.
			return top>0? Arrays.copyOf(moveorder, top) : moveorder;
		}
		else
		//	no ordering after the placement phase
		{
			return FastMaths.randomPermutation(ThreadLocalRandom.current(), numActions());
		}
	}

}
