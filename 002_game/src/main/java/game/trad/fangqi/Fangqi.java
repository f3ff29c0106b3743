/*
 * Runs a two-player square-board game through four phases chosen by phase(): filling every cell,
 * two opening removals, paying off removals owed for 2x2 squares, and sliding moves. Each player's
 * stones live in one bitboard, and offcounts holds how many removals each player is owed. Every
 * change to a board, a count or the mover is XORed into the hash through hashes, offhashes and
 * phashes. generateActions builds the legal list for the current phase and falls back to a
 * ForcedPass. applyAction updates boards, counts and hash, and keeps the same mover while that
 * player still owes removals.
 */
package game.trad.fangqi;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Remove;
import aiai.core.action.hashless.Translate;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import world.piece.skin.GoStoneSkin;

public final class Fangqi extends BaseGame implements MinimaxGame
{
	/**
	 * Phase codes returned by phase() and switched on in generateActions, applyAction and
	 * stateDescription.
	 */
	private static final int PLACE =0;
	private static final int REMOVE_1 =1;
	private static final int REMOVE_2 =2;
	private static final int MOVE =3;
	
	/**
	 * Indexed by player number with slot 0 left null, so the opponent of mover is always mover ^ 3
	 * (1 ^ 3 = 2, 2 ^ 3 = 1).
	 */
	private IBitBoard2D[] board;	// bitboards for board positions 
	private Context2D context;
	/**
	 * Removals still owed to each player for completed 2x2 squares, with slot 0 unused; also the
	 * second index into offhashes, so it must stay below the board dimension given to initHashes.
	 */
	private int[] offcounts;
	/**
	 * One key per player and owed count; whenever a count changes, the key for the old count is
	 * XORed out and the key for the new one XORed in, so the hash reflects the current count.
	 */
	private long[][] offhashes;

	//--------------------------------------------------------------------------

	public Fangqi()
	{
	}
	
	public final Fangqi deepCopy()
	{
		return new Fangqi(this);
	}
	
	/**
	 * Boards and owed counts are duplicated so the copy can be played on without disturbing the
	 * source; context and offhashes are shared by reference.
	 */
	public Fangqi(final Fangqi that)
	{
		super(that);
		
		this.board = new IBitBoard2D[this.numPlayers + 1];
		
		for (int who = 1 ; who <= this.numPlayers ; ++who)
			this.board[who] = that.board[who].deepCopy();
		
		this.offcounts = that.offcounts.clone();
		this.context = that.context; // immutable
		this.offhashes = that.offhashes; // immutable
	}
	
	//--------------------------------------------------------------------------

	@Override
	public final void init(final Object resolver,final Object json) throws FactoryException
	{
		super.init(resolver,json);
		
		this.context = new Context2D(this.topology.dimensions());
		// Slot 0 is null so players index by number; this literal always builds two boards,
		// whatever numPlayers is.
		this.board = new IBitBoard2D[] {null,this.context.createBitBoard2D(),this.context.createBitBoard2D()};
		this.offcounts = new int[this.numPlayers + 1];
	}

	//--------------------------------------------------------------------------

	@Override
	public final List<ActionInstance> generateActions()
	{
		// actions already generated for this state
		if (!this.actions.isEmpty())
			return this.actions;
		
		// Cached actions are returned above, so this runs once per state and each case only
		// appends to this.actions.
		switch (phase())
		{
		case PLACE:
			// can place a piece anywhere there isn't one already
			IBitBoard2D empties = this.board[1].deepCopy();
			// The union of both colours, flipped within the board context, leaves exactly the
			// vacant cells.
			empties.or(this.board[2]);
			empties.flip(this.context);
			for (int cell = empties.nextSetBit(0) ; cell >= 0 ; cell = empties.nextSetBit(cell + 1))
				this.actions.add(new Add(cell));
			break;
			
		case REMOVE_1:
			// can remove any opponent piece
			for (int cell = this.board[this.mover ^ 3].nextSetBit(0) ; cell >= 0 ; cell = this.board[this.mover ^ 3].nextSetBit(cell + 1))
				this.actions.add(new Remove(cell));
			break;
			
		case REMOVE_2:
			// if in removal phase 2, can only remove opponent pieces that are not part of a 2x2 square
			if (this.offcounts[this.mover] > 0)
			{
				// Candidates start as every opponent stone, and each of the four blocks below
				// strikes out one corner position of every fully occupied 2x2 block.
				IBitBoard2D candidates = this.board[this.mover ^ 3].deepCopy();
				IBitBoard2D corners = this.board[this.mover ^ 3].deepCopy();
				// The second shift acts on the already narrowed plane, so after two ANDs a cell
				// survives only if all four cells of one square are opponent stones; this pass
				// uses north then east.
				corners.and(copyShift(corners,0));
				corners.and(copyShift(corners,1));
				candidates.andNot(corners);
				// The remaining passes use south/east, south/west and north/west, so together the
				// four passes exclude all four cells of every square.
				corners = this.board[this.mover ^ 3].deepCopy();
				corners.and(copyShift(corners,2));
				corners.and(copyShift(corners,1));
				candidates.andNot(corners);
				corners = this.board[this.mover ^ 3].deepCopy();
				corners.and(copyShift(corners,2));
				corners.and(copyShift(corners,3));
				candidates.andNot(corners);
				corners = this.board[this.mover ^ 3].deepCopy();
				corners.and(copyShift(corners,0));
				corners.and(copyShift(corners,3));
				candidates.andNot(corners);
				// if every opponent piece sits in a square, any opponent piece may be removed
				if (candidates.nextSetBit(0) < 0)
					candidates = this.board[this.mover ^ 3].deepCopy();
				for (int from = candidates.nextSetBit(0) ; from >= 0 ; from = candidates.nextSetBit(from + 1))
					this.actions.add(new Remove(from));
			}
			break;
			
		case MOVE:
			// slide one piece along a line of vacant cells
			// faster to go direction by direction
			for (int d = 0 ; d < 4 ; ++d)
			{
				IBitBoard2D candidates = this.board[this.mover].deepCopy();			
				// Narrows the own stones before the ray walk, using the opponent plane shifted
				// opposite to d; the walk below still stops at the first occupied cell of either
				// colour.
				candidates.andNot(copyShift(this.board[this.mover ^ 3],this.topology.opp(d)));
				for (int from = candidates.nextSetBit(0) ; from >= 0 ; from = candidates.nextSetBit(from + 1))
				{
					// Each vacant cell reached along direction d becomes its own Translate; two
					// vacant cells followed by a stone give two moves.
					for (int to : this.topology.radials()[from][d])
					{
						if (this.board[this.mover].get(to) || this.board[this.mover ^ 3].get(to))
							break;
						this.actions.add(new Translate(from,to));
					}
				}
			}
			break;
		}
		
		// if there are no legal actions, we must pass
		if (this.actions.isEmpty())
			this.actions.add(new ForcedPass());
			
		return this.actions;
	}
	
	/**
	 * Returns a shifted copy and leaves plane untouched; 0 to 3 map to north, east, south and
	 * west, and any other value yields an unshifted copy.
	 */
	private final IBitBoard2D copyShift(final IBitBoard2D plane,final int d)
	{
		final IBitBoard2D shifted = plane.deepCopy();
		switch(d)
		{
		case 0:
			shifted.shiftNorth(this.context);
			break;
		case 1:
			shifted.shiftEast(this.context);
			break;
		case 2:
			shifted.shiftSouth(this.context);
			break;
		case 3:
			shifted.shiftWest(this.context);
			break;
		}
		return shifted;
	}

	/**
	 * Depends only on histCount, the cell count and offcounts; on a 49-cell board, histCount 0 to
	 * 48 places, 49 and 50 remove, and after that squares owed by either player take priority over
	 * moving.
	 */
	private int phase()
	{
		// one turn of piece placing per cell
		if (this.histCount + 1 <= this.topology.cellCount())
			return PLACE;
		
		// 2 turns of removing initial opponent pieces
		if (this.histCount + 1 <= this.topology.cellCount() + 2)
			return REMOVE_1;
			
		// once 2x2 squares formed, must capture them
		if (this.offcounts[1] > 0 || this.offcounts[2] > 0)
			return REMOVE_2;
		
		// otherwise move pieces
		return MOVE;
	}
	
	//--------------------------------------------------------------------------

	@Override
	public final void applyAction(final ActionInstance ai)
	{
		// Both ends are read before the switch; Add uses only to and Remove uses only from.
		final int from = ai.fromCell(this);
		final int to = ai.toCell(this);
		final int who = this.mover;
		
		switch(ai.idx())
		{
		case Add.IDX:
			// Each placement toggles the key for that player and cell, so placing and later
			// clearing the same stone restores the hash.
			this.hash ^= this.hashes[who][to];
			this.board[this.mover].set(to);
			advancePlayer();
			break;

		case Remove.IDX:
			// A Remove always clears an opponent stone, so the key is taken from the opponent's
			// table.
			this.hash ^= this.hashes[who ^ 3][from];
			this.board[this.mover ^ 3].clear(from);
			// Dropping below four stones hands the win to the remover; an opponent going from 4
			// stones to 3 loses.
			if (this.board[this.mover ^ 3].cardinality() < 4)
				this.winner = who;

			// The REMOVE_1 test depends only on histCount, so clearing the stone above cannot
			// change which branch runs.
			if (phase() == REMOVE_1)
			{
				// the opponent gets one removal for each of their 2x2 squares
				this.hash ^= this.offhashes[who ^ 3][this.offcounts[who ^ 3]];
				// One marker cell per full 2x2 block of the opponent's remaining stones;
				// overlapping blocks each count, so a solid 2x3 rectangle adds 2 owed removals.
				IBitBoard2D corners = this.board[this.mover ^ 3].deepCopy();
				corners.and(copyShift(corners,0));
				corners.and(copyShift(corners,1));
				this.offcounts[who ^ 3] += corners.cardinality();
				this.hash ^= this.offhashes[who ^ 3][this.offcounts[who ^ 3]];
				advancePlayer();
			}
			else
			{
				// REMOVE_2, one square is removed at a time
				this.hash ^= this.offhashes[who][this.offcounts[who]];
				// Each removal in this phase pays off one owed removal, and the mover keeps the
				// turn until the count reaches zero.
				--this.offcounts[who];
				this.hash ^= this.offhashes[who][this.offcounts[who]];
				
				// we advance player if we've finished removing squares
				if (this.offcounts[who] == 0)
					advancePlayer();
			}
			break;
			
		case Translate.IDX:
			// A slide toggles the key for the vacated cell and then for the destination cell.
			this.hash ^= this.hashes[who][from];
			this.board[this.mover].clear(from);
			this.hash ^= this.hashes[who][to];
			this.board[this.mover].set(to);
			
			// check for new 2x2 squares and increment if applicable
			checkCaptures(to);
			
			// A slide that completes squares leaves the mover's count positive, so the same player
			// stays to move and phase() turns to REMOVE_2 for their removals.
			if (this.offcounts[this.mover] == 0)
				advancePlayer();
			break;
		
		case ForcedPass.IDX: // pass due to no moves being available
			advancePlayer();
			break;
		}
	}
	
	/**
	 * Adds one owed removal for each 2x2 block of the mover's stones that contains to, checking
	 * the squares to its north-east, south-east, south-west and north-west. The diagonal cell is
	 * reached through the east or west neighbour's adjacency. A stone landing mid-side of a solid
	 * 2x3 rectangle adds two.
	 */
	private void checkCaptures(final int to)
	{
		// check for 2x2 squares containing the moved piece
		int n = this.topology.adjacencies()[to][0];
		int e = this.topology.adjacencies()[to][1];
		int s = this.topology.adjacencies()[to][2];
		int w = this.topology.adjacencies()[to][3];
		
		// The key for the old count is XORed out here and the key for the final count XORed in at
		// the end, however many squares were found.
		this.hash ^= this.offhashes[this.mover][this.offcounts[this.mover]];
		if (n >= 0 && this.board[this.mover].get(n) && e >= 0 && this.board[this.mover].get(e) && this.board[this.mover].get(this.topology.adjacencies()[e][0]))
			this.offcounts[this.mover] += 1;
		if (s >= 0 && this.board[this.mover].get(s) && e >= 0 && this.board[this.mover].get(e) && this.board[this.mover].get(this.topology.adjacencies()[e][2]))
			this.offcounts[this.mover] += 1;
		if (s >= 0 && this.board[this.mover].get(s) && w >= 0 && this.board[this.mover].get(w) && this.board[this.mover].get(this.topology.adjacencies()[w][2]))
			this.offcounts[this.mover] += 1;
		if (n >= 0 && this.board[this.mover].get(n) && w >= 0 && this.board[this.mover].get(w) && this.board[this.mover].get(this.topology.adjacencies()[w][0]))
			this.offcounts[this.mover] += 1;
		this.hash ^= this.offhashes[this.mover][this.offcounts[this.mover]];
	}
	
	@Override
	public void advancePlayer()
	{
		// The player key is toggled before and after the base advance, so the hash records whose
		// turn it is.
		this.hash ^= this.phashes[this.mover];
		super.advancePlayer();
		this.hash ^= this.phashes[this.mover];
	}

	//--------------------------------------------------------------------------
	
	@Override
	public final List<Skin> skins()
	{
		final List<Skin> skins = super.skins();
		skins.add(new GoStoneSkin());
		return skins;
	}
	
	//-------------------------------------------------------------------------

	@Override
	public final String stateDescription()
	{
		if (isTerminal())
			return super.stateDescription();
		
		switch(phase())
		{
		case PLACE:
			return getOwnerName() + " to place a piece.";
			
		case REMOVE_1:
			return getOwnerName() + " to remove a piece.";
			
		case REMOVE_2:
			// Appends the owed counts, for example "[0, 0, 2]" where slot 0 is unused.
			return getOwnerName() + " to remove a piece.\n" + Arrays.toString(this.offcounts);
			
		case MOVE:
			return getOwnerName() + " to move a piece.";

		default:
			return super.stateDescription();
		}
	}
	
	//--------------------------------------------------------------------------
	
	@Override
	public List<DrawableItem> drawables(final Object resolver)
	{
		final List<DrawableItem> drawables = super.drawables(resolver);

		for (int who = 1 ; who <= this.numPlayers ; ++who)
			for (int cell = this.board[who].nextSetBit(0) ; cell >= 0 ; cell = this.board[who].nextSetBit(cell + 1))
				drawables.add(new DrawableItem(cell,GoStoneSkin.key(who)));

		return drawables;
	}
	
	//--------------------------------------------------------------------------

	@Override
	public int[] getOwnedPieceCounts()
	{
		// Slot 0 stays zero and slots 1 and 2 hold each player's stone count.
		final int[] counts = new int[3];
		counts[1] = this.board[1].cardinality();
		counts[2] = this.board[2].cardinality();
		return counts;
	}
	
	//--------------------------------------------------------------------------

	@Override
	public final void initHashes(final int pieceDim, final int boardDim,final int playerDim)
	{
		// Every table is drawn in turn from the one generator obtained for this class, so
		// reordering these lines changes every key.
		final Random r = HashGenerator.classRng(getClass());
		this.hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
		// Sized by the board dimension, which bounds the owed count used as its second index.
		this.offhashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
		this.phashes = HashGenerator.hashArray1D(r, playerDim);
		this.chashes = HashGenerator.hashArray1D(r, playerDim + 2);
	}
	
	//--------------------------------------------------------------------------

	@Override
	public void nullMove()
	{
		defaultNullMove();
	}
	
	//--------------------------------------------------------------------------

	@Override
	public int[] calcHeuristics()
	{
		final int[] counts= new int[3];
		// Ten points per stone plus one per full 2x2 block, so material outweighs shape: five
		// stones forming one square score 51.
		counts[1] = this.board[1].cardinality() * 10;
		counts[2] = this.board[2].cardinality() * 10;
		int[] scores = counts;
		for (int who = 1 ; who <= this.numPlayers ; ++who)
		{
			IBitBoard2D corners = this.board[who].deepCopy();
			corners.and(copyShift(corners,0));
			corners.and(copyShift(corners,1));
			scores[who] += corners.cardinality();
		}
		
		return scores;
	}
	
	@Override
	public boolean isStable()
	{
		return true;
	}
	
	@Override
	public boolean isHeuristic()
	{
		return true;
	}


}
