/*
 * Plays Fanorona with one bitboard per player. generateActions offers captures by approach
 * (ForwardCapture) or withdrawal (BackwardCapture) whenever any exist, otherwise single-step
 * Translates, otherwise a ForcedPass. After a capture, checkContinuations decides whether the same
 * stone may keep capturing. If it may, last holds its cell, the turn stays with the mover, and the
 * next generateActions offers only further captures from there, plus a pass. visited records cells
 * entered during the sequence and is cleared when the turn ends, while lastCaps keeps the stones
 * just taken so drawables can mark them.
 */
package game.trad.fanorona;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Translate;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Random;

import world.piece.skin.GoStoneSkin;

public final class Fanorona extends BaseGame
{
	/**
	 * Opponent stones removed by the latest capture, drawn with an "x"; it is set to null after a
	 * plain move.
	 */
	IBitBoard2D lastCaps;
	/**
	 * Cells the capturing stone has occupied during the current sequence; a continuation may not
	 * step onto them.
	 */
	IBitBoard2D visited;
	IBitBoard2D[] board;
	Context2D context;

	/**
	 * Cell of a stone in mid-sequence, or -1 otherwise; its key hashes[0][last] is in the hash
	 * only while it is set.
	 */
	int last;
	/**
	 * Direction of the previous capture, which a continuation may not reuse.
	 */
	int lastDirn;
	
	/**
	 * When true, no pass is offered during a sequence while a further capture exists.
	 */
	boolean compulsoryContinuations;
	
	//--------------------------------------------------------------------------

	public Fanorona()
	{
	}
	
	public final Fanorona deepCopy()
	{
		return new Fanorona(this);
	}
	
	public Fanorona(final Fanorona that)
	{
		super(that);
		
		this.board = new IBitBoard2D[this.numPlayers + 1];
		
		this.board[1] = that.board[1].deepCopy();
		this.board[2] = that.board[2].deepCopy();
		
		this.last = that.last;
		this.lastDirn  = that.lastDirn;
	
		this.visited = that.visited.deepCopy();
		// lastCaps may be null, so it is copied only when present.
		this.lastCaps = that.lastCaps == null ? null : that.lastCaps.deepCopy();
		this.compulsoryContinuations = that.compulsoryContinuations;
		
		// The context is shared, not copied.
		this.context = that.context;
	}
	
	//--------------------------------------------------------------------------

	@Override
	public final void init(final Object resolver,final Object json) throws FactoryException
	{
		super.init(resolver,json);
		
		this.compulsoryContinuations = JSONUtilities.findBoolean(json,"compulsoryContinuations",false);
		
		this.context = new Context2D(this.topology.dimensions());
		this.board = new IBitBoard2D[] {null,this.context.createBitBoard2D(),this.context.createBitBoard2D()};
		this.visited = this.context.createBitBoard2D();

		// The loop fills the first half of the cells and mirrors each onto SIZE - 1 - cell with
		// the other colour. With 45 cells, cells 0 to 21 and 23 to 44 are filled and the centre
		// cell 22 stays empty.
		final int SIZE = this.topology.cellCount();
		final int ROWS = this.topology.dimensions()[1];
		for (int cell = 0 ; cell < SIZE/2 ; ++cell)
		{
			int[] coords = this.topology.getCell(cell).gridPos;
			int who = 1;
			// On the middle row the owner alternates with column parity, with even columns going
			// to player 2 and odd columns to player 1.
			if (coords[1] == ROWS / 2)
				who = (coords[0] & 1) == 0 ? 2 : 1;
			this.board[who].set(cell);
			this.board[who ^ 3].set(SIZE - 1 - cell);
		}

		this.last = -1;
	}
	
	@Override
	public String name()
	{
		return super.defaultName();
	}
	
	//-------------------------------------------------------------------------
	
	@Override
	public String getInitialStateDescription()
	{
		return super.getInitialStateDescription();
	}
	
	//--------------------------------------------------------------------------

	@Override
	public final List<ActionInstance> generateActions()
	{
		// actions already generated for this state
		if (!this.actions.isEmpty())
			return this.actions;

		// in a capture sequence, only further captures from the last cell (or a pass) are allowed
		if (this.last != -1)
		{
			// Applies the same tests as canContinue but emits actions: an empty, unvisited first
			// step with an opponent stone just beyond gives an approach, and one with an opponent
			// stone directly behind gives a withdrawal; one direction can yield both.
			for (int d = 0 ; d < this.topology.numDirections(); ++d)
			{
				if (d == this.lastDirn)
					continue;
				
				final int[] fwd = this.topology.radials()[this.last][d];
				if (fwd.length != 0)
					if (isEmpty(fwd[0]) && !this.visited.get(fwd[0]))
					{
						if (fwd.length > 1 && this.board[this.mover ^ 3].get(fwd[1]))
							this.actions.add(new ForwardCapture(this.last,d));

						final int bck[] = this.topology.radials()[this.last][this.topology.opp(d)];
						if (bck.length > 0 && this.board[this.mover ^ 3].get(bck[0]))
							this.actions.add(new BackwardCapture(this.last,d));
					}
			}
			
			// With compulsoryContinuations false a pass is always offered to end the sequence;
			// with it true, a pass appears only when no further capture was found.
			if (!this.compulsoryContinuations || this.actions.isEmpty())
				this.actions.add(new ForcedPass());
				
			return this.actions;
		}
		
		// if we aren't already in a capture sequence, we need to capture (if possible!)
		
		// search for captures
		for (int d = 0 ; d < this.topology.numDirections(); ++d)
		{
			// cells whose neighbour in direction d is empty
			IBitBoard2D empties = this.board[1].deepCopy();
			empties.or(this.board[2]);
			empties.flip(this.context);
			// After this shift each cell's bit says whether its neighbour in direction d is empty.
			shift(empties,this.topology.opp(d));
			
			// forward capture
			IBitBoard2D fwd = this.board[mover ^ 3].deepCopy();
			// Two shifts against d mark each cell whose second neighbour along d holds an opponent
			// stone; ANDed with empties and own stones, this leaves stones that can step toward an
			// opponent into an empty cell.
			shift(fwd,this.topology.opp(d)); // need it shifted two spaces
			shift(fwd,this.topology.opp(d));
			fwd.and(empties);
			fwd.and(this.board[this.mover]);
			// The adjacency check keeps only cells with a real neighbour in d, so no capture gets
			// a missing destination.
			for (int cell = fwd.nextSetBit(0) ; cell >= 0 ; cell = fwd.nextSetBit(cell + 1))
				if (this.topology.adjacencies()[cell][d] >= 0)
					this.actions.add(new ForwardCapture(cell,d));
			
			// backward capture
			IBitBoard2D bwd = this.board[this.mover ^ 3].deepCopy();
			// One shift by d marks each cell whose neighbour opposite to d holds an opponent
			// stone, so stepping away along d into an empty cell captures by withdrawal.
			shift(bwd,d);
			bwd.and(empties);
			bwd.and(this.board[this.mover]);
			for (int cell = bwd.nextSetBit(0) ; cell >= 0 ; cell = bwd.nextSetBit(cell + 1))
				if (this.topology.adjacencies()[cell][d] >= 0)
					this.actions.add(new BackwardCapture(cell,d));
		}
		
		// if any captures were found, return them
		if (!this.actions.isEmpty())
			return this.actions;

		// otherwise, try translates
		for (int d = 0 ; d < this.topology.numDirections(); ++d)
		{
			// Plain moves are built only when the search above found no capture, which makes
			// capturing compulsory.
			final IBitBoard2D empties = this.board[1].deepCopy();
			empties.or(this.board[2]);
			empties.flip(this.context);
			shift(empties,this.topology.opp(d));
			final IBitBoard2D moves = this.board[this.mover].deepCopy();
			moves.and(empties);
			
			for (int cell = moves.nextSetBit(0) ; cell >= 0 ; cell = moves.nextSetBit(cell + 1))
				if (this.topology.adjacencies()[cell][d] >= 0)
					this.actions.add(new Translate(cell,this.topology.adjacencies()[cell][d]));
		}
			
		// if there are no legal actions, we must pass
		if (this.actions.isEmpty())
			this.actions.add(new ForcedPass());
			
		return this.actions;
	}
	
	/**
	 * Direction indices run clockwise from 0 = north-west to 7 = west; any other value leaves the
	 * plane unchanged.
	 */
	private void shift(final IBitBoard2D bb, final int dirn)
	{
		switch (dirn)
		{
		case 1:
			bb.shiftNorth(this.context);
			break;
		case 3:
			bb.shiftEast(this.context);
			break;
		case 5:
			bb.shiftSouth(this.context);
			break;
		case 7:
			bb.shiftWest(this.context);
			break;
		case 2:
			bb.shiftNorthEast(this.context);
			break;
		case 6:
			bb.shiftSouthWest(this.context);
			break;
		case 4:
			bb.shiftSouthEast(this.context);
			break;
		case 0:
			bb.shiftNorthWest(this.context);
			break;
		}
	}
	
	//--------------------------------------------------------------------------

	@Override
	public final void applyAction(final ActionInstance ai)
	{
		// reset continuation status
		if (this.last >= 0)
		{
			// The continuation marker is taken out of the hash before any action, so a pass here
			// ends the sequence, and a capture puts the marker back only if checkContinuations
			// allows.
			this.hash ^= this.hashes[0][this.last];
			this.last = -1;
		}

		// A ForcedPass matches no case below, so it only ends the turn.
		final int from = ai.fromCell(this);
		final int to = ai.toCell(this);
		switch(ai.idx())
		{
		case Translate.IDX:
			remove(this.mover,from);
			set(to);
			this.lastCaps = null;
			break;
			
		case BackwardCapture.IDX:
			{
				// Marking the origin stops the stone returning to it later in the same sequence.
				this.visited.set(from);
				// A snapshot of the opponent before the capture; the andNot afterwards leaves
				// exactly the stones this capture removed.
				this.lastCaps = this.board[this.mover ^ 3].deepCopy();
				remove(this.mover,from);
				set(to);
				final int dirn = ((BackwardCapture)ai).dirn;
				final int opp = this.topology.opp(dirn);
				// Walks outward from the origin, away from the move, removing opponent stones up
				// to the first cell that is not one; opponent, opponent, empty removes two.
				for (int cell : this.topology.radials()[from][opp])
				{
					if (!this.board[this.mover ^ 3].get(cell))
						break;
					remove(this.mover ^ 3,cell);
				}
				
				if (this.board[this.mover ^ 3].cardinality() == 0)
					this.winner = this.mover;
				
				// Runs after the winner check, so a capture that wins the game sets no
				// continuation, because canContinue rejects terminal states.
				checkContinuations(to,dirn);
				this.lastCaps.andNot(this.board[this.mover ^ 3]);
			}
			break;
			
		case ForwardCapture.IDX:
			{
				this.visited.set(from);
				this.lastCaps = this.board[this.mover ^ 3].deepCopy();
				remove(this.mover,from);
				set(to);
				final int dirn = ((ForwardCapture)ai).dirn;
				final int[] ray = this.topology.radials()[from][dirn];
				// Index 0 of the ray is the landing cell to, so captured stones start at index 1.
				for (int ridx = 1 ; ridx < ray.length ; ++ridx)
				{
					final int cell = ray[ridx];
					if (!this.board[this.mover ^ 3].get(cell))
						break;
					remove(this.mover ^ 3,cell);
				}
				if (this.board[this.mover ^ 3].cardinality() == 0)
					this.winner = this.mover;
				
				checkContinuations(to,dirn);
				this.lastCaps.andNot(this.board[this.mover ^ 3]);
			}
			break;
		}
		
		// if we're not in a continuation sequence, game has move along
		if (this.last < 0)
		{
			// The turn passes only when no continuation was set; the player key is toggled around
			// the base advance, and visited is cleared for the next player's turn.
			this.hash ^= this.phashes[this.mover];
			advancePlayer();
			this.hash ^= this.phashes[this.mover];
			this.visited.clear();
		}
	}
	
	/**
	 * When another capture is possible, records to as the continuing stone, adds its key from row
	 * 0 of hashes, marks it visited and stores the direction to exclude.
	 */
	private void checkContinuations(final int to,final int dirn)
	{
		if (canContinue(to,dirn))
		{
			this.last = to;
			this.hash ^= this.hashes[0][this.last];
			this.visited.set(this.last);
			this.lastDirn = dirn;
		}
	}
	
	/**
	 * Returns false on the first ply or in a finished game; otherwise returns true as soon as any
	 * direction other than lastD offers an empty, unvisited first step with an approach or
	 * withdrawal capture from it.
	 */
	private boolean canContinue(final int cell, final int lastD)
	{
		if (this.histCount == 0 || isTerminal())
				return false;
		
		for (int d = 0 ; d < this.topology.numDirections() ; ++d)
		{
			if (d == lastD)
				continue;
			
			final int[] fwd = this.topology.radials()[cell][d];
			if (fwd.length != 0)
				if (isEmpty(fwd[0]) && !this.visited.get(fwd[0]))
				{
					if (fwd.length > 1 && this.board[this.mover ^ 3].get(fwd[1]))
						return true;

					final int bck[] = this.topology.radials()[cell][this.topology.opp(d)];
					if (bck.length > 0 && this.board[this.mover ^ 3].get(bck[0]))
						return true;
				}
		}
		
		return false;
	}
	
	private boolean isEmpty(final int cell)
	{
		if (!this.board[1].get(cell) && !this.board[2].get(cell))
				return true;
		return false;
	}
	
	/**
	 * Always places a stone for the mover and toggles its key.
	 */
	private void set(final int cell)
	{
		this.hash ^= this.hashes[this.mover][cell];
		this.board[this.mover].set(cell);
	}
	
	/**
	 * Takes an explicit player because captures clear the opponent's stones.
	 */
	private void remove(final int who,final int cell)
	{
		this.hash ^= this.hashes[who][cell];
		this.board[who].clear(cell);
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
		return super.stateDescription();
	}
	
	//--------------------------------------------------------------------------
	
	@Override
	public final List<DrawableItem> drawables(final Object resolver)
	{
		final List<DrawableItem> drawables = super.drawables(resolver);
		final Drawer drawer = (Drawer) resolver;

		for (int who = 1 ; who <= this.numPlayers ; ++who)
			for (int cell = this.board[who].nextSetBit(0) ; cell >= 0 ; cell = this.board[who].nextSetBit(cell + 1))
				drawables.add(new DrawableItem(cell,GoStoneSkin.key(who)));

		// After a plain move there are no captured cells to mark.
		if (this.lastCaps == null)
			return drawables;

		for (int cell = this.lastCaps.nextSetBit(0) ; cell >= 0 ; cell = this.lastCaps.nextSetBit(cell + 1))
			drawText(drawables,drawer,"x", "x", cell, Colours.DARK_RED.getColour());

		return drawables;
	}

	//--------------------------------------------------------------------------

	private static void drawText
	(
		final List<DrawableItem> result,
		final Drawer drawer,
		final String key,
		final String text,
		final int cell,
		final Color colour
	)
	{
		// The image for a key is built once and cached in the drawer; later calls with the same
		// key reuse it and ignore text and colour. It is offset by half its width and height so it
		// sits centred on the cell.
		if (!drawer.containsKey(key))
		{
			final BufferedImage bi = FontUtilities.createTextImage(text,0.5,colour,drawer.cellSize(),drawer.cellSize());
			drawer.add(key, new ImageSet(-bi.getWidth()/2,-bi.getHeight()/2,16,bi));
		}
		
		result.add(new DrawableItem(cell,key));
	}
	
	//--------------------------------------------------------------------------

	@Override
	public int[] getOwnedPieceCounts()
	{
		return super.countPieces(new int[0]);
	}
	
	//--------------------------------------------------------------------------

	@Override
	public final void initHashes(final int pieceDim, final int boardDim,final int playerDim)
	{
		// No separate continuation table is drawn, since the marker uses row 0 of hashes.
		final Random r = HashGenerator.classRng(getClass());
		this.hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
		this.phashes = HashGenerator.hashArray1D(r, playerDim);
		this.chashes = HashGenerator.hashArray1D(r, playerDim + 2);
	}
	
	//--------------------------------------------------------------------------

	@Override
	public void nullMove()
	{
		defaultNullMove();
	}
	
}
