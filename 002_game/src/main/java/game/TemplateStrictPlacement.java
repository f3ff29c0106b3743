/*
 * A placement game on bitboards. Board 0 holds the unclaimed live cells and boards 1 and 2 hold
 * the cells claimed by each colour. A move moves one cell from board 0 to the current colour's
 * board. It also updates the hash by XOR with a key for that colour and cell, then hands the turn
 * on, toggling colour between 1 and 2. Moves are applied by index through applyNthAction;
 * applyAction throws. When no cell is left, the action list holds a single ForcedPass.
 */
package game;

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

import java.util.List;
import java.util.Random;

import world.piece.skin.GoStoneSkin;

public final class TemplateStrictPlacement extends BaseGame
{
	
//	-------------------------------------------------------------------------
	
	private Context2D context;
	
	/**
	 * Index 0 holds the unclaimed cells and each index 1..numPlayers holds the cells claimed by
	 * that colour. After init, a cell placed by doMove is in exactly one board.
	 */
	private IBitBoard2D[] board;
	
	/// Stores the current colour to play (1 or 2), used as the board index
	private int colour;
	
//	-------------------------------------------------------------------------
	
	public TemplateStrictPlacement()
	{
		
	}
	
	public final TemplateStrictPlacement deepCopy()
	{
		return new TemplateStrictPlacement(this);
	}
	
	public TemplateStrictPlacement(final TemplateStrictPlacement that)
	{
		super(that);
		
		this.context = that.context;
		
		this.board = new IBitBoard2D[that.board.length];
		
		for (int who = 0; who < this.board.length; who++)
			if (that.board[who] != null)
				this.board[who] = that.board[who].deepCopy();
		
		// The colour must be copied along with the mover, because the player names and the piece
		// placement both depend on it.
		this.colour = that.colour;
	}
	
//	-------------------------------------------------------------------------
	
	public final void init(final Object outer, final Object $json)
		throws FactoryException
	{
		super.init(outer, $json);
		
		this.context = new Context2D(this.topology.dimensions());
		
		this.board = new IBitBoard2D[this.numPlayers + 1];
		
		for (int who = 0; who < this.board.length; who++)
			this.board[who] = this.context.createBitBoard2D();
		
		// Put all live cells into unclaimed set
		for (final int cell : this.topology.liveCells())
			this.board[0].set(cell);
		
		// The first colour to play matches the starting mover
		this.colour = this.mover;
	}
	
//	-------------------------------------------------------------------------
	
	public final List<ActionInstance> generateActions()
	{
		if (!this.actions.isEmpty())
			return this.actions;
		
		// Adds one Add action per unclaimed cell, in the order nextSetBit visits them.
		for (int cellId = this.board[0].nextSetBit(0);
				cellId >= 0;
				cellId = this.board[0].nextSetBit(cellId + 1))
			this.actions.add(new Add(cellId));
		
		// The ForcedPass is added only when every cell has been claimed.
		if (this.actions.isEmpty())
			this.actions.add(new ForcedPass());
		
		return this.actions;
	}
	
	/// {@inheritDoc}
	public int numActions()
	{
		// Only unclaimed cells are counted, so a full board reports 0 even though generateActions
		// returns one ForcedPass.
		return this.board[0].cardinality();
	}
	
	
	/// {@inheritDoc}
	public void applyNthAction(final int n)
	{
		// The old hash is kept so the delta can be worked out after the move.
		final long oldHash = this.hash;
		
		// An index below the number of unclaimed cells picks a cell to place on. A higher index is
		// passed to specialMove after subtracting that count. For example, with 5 unclaimed cells,
		// n = 6 becomes special index 1.
		if (n < this.board[0].cardinality())
		{
			final int cellId = this.board[0].nthSetBit(n);
			
			doMove(cellId);
		}
		else
		{
			specialMove(n - this.board[0].cardinality());
		}
		
		// Update the count, compute the delta, and clear the actions
		this.histCount += 1;
		// The delta is the XOR of the old and new hashes, so XORing it into the new hash gives
		// back the old one.
		this.lastHashDelta = oldHash ^ this.hash;
		resetActions();
	}
	
//	-------------------------------------------------------------------------

	
	private void specialMove(final int specialMoveIndex) {}
	
	private void doMove(final int cellId)
	{
		// The cell changes from unclaimed to claimed by the colour to move. The hash key is picked
		// by colour and cell.
		this.board[this.colour].set(cellId);
		this.board[0].clear(cellId);
		
		this.hash ^= this.hashes[this.colour][cellId];
		
		// The turn passes on only after the placement hash has been applied.
		advp();
	};
	
//	-------------------------------------------------------------------------
	
	/// {@inheritDoc}
	public void applyActionOrIndex(final int n, final ActionInstance ai)
	{
		// The action instance is ignored and only the index is used.
		applyNthAction(n);
	}
	
	/// {@inheritDoc}
	public final void applyAction(final ActionInstance ai)
	{
		// Moves can only be applied by index, through applyNthAction or applyActionOrIndex.
		throw new UnsupportedOperationException("Use applyNthAction intead");
	}
	
	// --------------------------------------------------
	
	private final void advp()
	{
		// The outgoing mover's key is XORed out and the new mover's key XORed in. In between,
		// colour ^= 3 toggles it, since 1 ^ 3 = 2 and 2 ^ 3 = 1.
		this.hash ^= this.phashes[this.mover];
		advancePlayer();
		this.colour ^= 0x03;
		this.hash ^= this.phashes[this.mover];
	}
	
	private final int blackPlayer()
	{
		// While mover equals colour, player 2 is black. For example, mover 1 and colour 1 give 2,
		// which matches the naming in getPlayerName.
		return this.mover == this.colour ? 2 : 1;
	}
	
	private final int whitePlayer()
	{
		return this.mover == this.colour ? 1 : 2;
	}
	
	/// {@inheritDoc}
	public final String getPlayerName(final int who)
	{
		// Which player is called White or Black depends on whether mover and colour match at the
		// moment of the call.
		if (this.mover == this.colour) return who == 1 ? "Player 1 (White)" : "Player 2 (Black)";
		else return who == 1 ? "Player 1 (Black)" : "Player 2 (White)";
	}
	
//	-------------------------------------------------------------------------
	
	public final List<Skin> skins()
	{
		final List<Skin> skins = super.skins();
		
		// The stone skin added here supplies the keys that drawables uses for each colour.
		skins.add(new GoStoneSkin());
		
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
		
		// One stone is drawn for every claimed cell, with the skin key chosen by colour.
		for (int col = 1; col <= this.numPlayers; col++)
			for (int cellId = this.board[col].nextSetBit(0);
					cellId >= 0;
					cellId = this.board[col].nextSetBit(cellId + 1))
				drawables.add(new DrawableItem(cellId, GoStoneSkin.key(col)));
		
		return drawables;
	}
	
//	-------------------------------------------------------------------------
	
	/// {@inheritDoc}
	public int[] getOwnedPieceCounts()
	{
		// Index 0 counts the unclaimed cells and each later index counts the cells of that colour.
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
		// doMove indexes hashes by colour and then by cell, so numLocTypes must be larger than 2
		// and numCellTypes must cover every cell id.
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
