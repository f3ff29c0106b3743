/*
 * A game that keeps its pieces in 2D bitboards, one board for each index from 0 to numPlayers.
 * init creates the boards from the topology's dimensions. It must run before drawables or
 * getOwnedPieceCounts, because both read the board array. The copy constructor shares the
 * Context2D but deep-copies every bitboard. Action generation still only falls back to ForcedPass,
 * and applyAction does nothing.
 */
package game;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import java.util.List;
import java.util.Random;

public final class TemplateBitboard extends BaseGame
{
	
//	-------------------------------------------------------------------------
	
	private Context2D context;
	
	/**
	 * There are numPlayers + 1 boards, indexed by player. Index 0 exists but drawables never
	 * visits it.
	 */
	private IBitBoard2D[] board;
	
//	-------------------------------------------------------------------------
	
	public TemplateBitboard()
	{
		
	}
	
	public final TemplateBitboard deepCopy()
	{
		return new TemplateBitboard(this);
	}
	
	public TemplateBitboard(final TemplateBitboard that)
	{
		super(that);
		
		// Both copies share the context object. Each bitboard is copied, so setting bits on a copy
		// leaves the original's boards unchanged.
		this.context = that.context;
		
		this.board = new IBitBoard2D[that.board.length];
		
		// An entry that is null in the source stays null in the copy.
		for (int who = 0; who < this.board.length; who++)
			if (that.board[who] != null)
				this.board[who] = that.board[who].deepCopy();
	}
	
//	-------------------------------------------------------------------------
	
	public final void init(final Object outer, final Object $json)
		throws FactoryException
	{
		super.init(outer, $json);
		
		// The context is sized from the topology's dimensions, and every board is created through
		// it.
		this.context = new Context2D(this.topology.dimensions());
		
		// With 2 players this gives 3 boards, at indices 0, 1 and 2.
		this.board = new IBitBoard2D[this.numPlayers + 1];
		
		for (int who = 0; who < this.board.length; who++)
			this.board[who] = this.context.createBitBoard2D();
	}
	
//	-------------------------------------------------------------------------
	
	public String name()
	{
		return super.defaultName();
	}
	
	public String getInitialStateDescription()
	{
		return super.getInitialStateDescription();
	}
	
//	-------------------------------------------------------------------------
	
	public final List<ActionInstance> generateActions()
	{
		// The cached list is returned while it is non-empty. Otherwise the list gets a ForcedPass,
		// so it always has at least one action.
		if (!this.actions.isEmpty())
			return this.actions;
		
		// TODO generate actions
		
		if (this.actions.isEmpty())
			this.actions.add(new ForcedPass());
		
		return this.actions;
	}
	
	
//	-------------------------------------------------------------------------
	
	/// {@inheritDoc}
	public final void applyAction(final ActionInstance ai) {}
	
//	-------------------------------------------------------------------------
	
	public final List<Skin> skins()
	{
		final List<Skin> skins = super.skins();
		
		// TODO add necessary skins
		
		return skins;
	}
	
	
//	-------------------------------------------------------------------------
	
	/// {@inheritDoc}
	public String stateDescription(final ViewerType type, final int viewer)
	{
		return super.stateDescription();
	}
	
//	-------------------------------------------------------------------------
	
	/// {@inheritDoc}
	public List<DrawableItem> drawables
	(
		final ViewerType type, final int viewer, final Object outer
	)
	{
		final List<DrawableItem> drawables = super.drawables(outer);
		
		// For each player board 1..numPlayers, this walks the set cells by asking nextSetBit for
		// the next set cell after the current one. It stops when a negative value comes back.
		for (int who = 1; who <= this.numPlayers; who++)
			for (int cellId = this.board[who].nextSetBit(0);
					cellId >= 0;
					cellId = this.board[who].nextSetBit(cellId + 1))
			{
				// TODO add a drawable item for each piece
			}
		
		return drawables;
	}
	
//	-------------------------------------------------------------------------
	
	/// {@inheritDoc}
	public int[] getOwnedPieceCounts()
	{
		// The counts array lines up with the boards, including index 0. A null board leaves its
		// count at the int default of 0.
		final int[] counts = new int[this.board.length];
		
		for (int who = 0; who < this.board.length; who++)
			if (this.board[who] != null)
				counts[who] = this.board[who].cardinality();
		
		return counts;
	}
	
	// --------------------------------------------------
		
	/// {@inheritDoc}
	public final void initHashes
	(
		final int numLocTypes, final int numCellTypes, final int numPlayerTypes
	)
	{
		// The three tables draw from one class-tied generator in a fixed order. The last table
		// holds numPlayerTypes + 2 entries.
		Random r = HashGenerator.classRng(getClass());
		
		this.hashes = HashGenerator.hashArray2D(r, numLocTypes, numCellTypes);
		this.phashes = HashGenerator.hashArray1D(r, numPlayerTypes);
		this.chashes = HashGenerator.hashArray1D(r, numPlayerTypes + 2);
	}
	
	// --------------------------------------------------
		
	/// {@inheritDoc}
	public void nullMove() { defaultNullMove(); }
	
//	-------------------------------------------------------------------------
	
}
