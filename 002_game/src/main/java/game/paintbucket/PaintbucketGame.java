/*
 * Runs a two-player flipping game on a grid, storing each player's cells in a bitboard layer
 * indexed by player number. Setup fills the live cells in a checkerboard split between players 1
 * and 2. Each legal move is one orthogonally connected island of the opponent's cells, and
 * applying it moves that island to the mover, keeping the incremental hash in step. A player wins
 * when the opponent has no cells left. Edits toggle single cells or set the side to move, then
 * clear the cached move list so it is rebuilt.
 */
package game.paintbucket;

import aiai.core.action.ActionInstance;
import aiai.core.action.edit.Option;
import aiai.core.domain.game.EditableGame;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class PaintbucketGame extends BaseGame implements EditableGame
	{	
	//	--------------------------------------------------------------------------
	//	Members
		private Context2D context;		
		/**
		 * Layer 0 is created but never set; layers 1 and 2 hold each player's cells.
		 */
		private IBitBoard2D[] board;

	//	--------------------------------------------------------------------------
	//	Constructors
		public PaintbucketGame() {}
		
		@Override
		public final PaintbucketGame deepCopy()
			{
			return new PaintbucketGame(this);	
			}
		
		public PaintbucketGame(final PaintbucketGame that)
			{
			super(that);
			this.context = that.context;
			this.board = new IBitBoard2D[that.board.length];
			for (int i = 0; i < this.board.length; ++i)
				this.board[i] = that.board[i].deepCopy();
			}
		
	//	--------------------------------------------------------------------------
	//	Accessors
		@Override
		public final void init(final Object resolver, final Object json) throws FactoryException
			{
			super.init(resolver, json);
			
			context = new Context2D(topology.dimensions());
			// Allocates one layer per player plus the unused layer 0.
			board = new IBitBoard2D[numPlayers + 1];
			for(int layer = 0; layer <= numPlayers; ++layer)
				board[layer] = context.createBitBoard2D();
			for (final int cell : topology.liveCells())
				{
				final int[] coords = topology.getCell(cell).gridPos;
				// Cells with grid coordinates of equal parity go to player 1, and the rest go to
				// player 2. For example, (0,0) and (1,1) belong to player 1, while (1,0) belongs
				// to player 2.
				final int who = (((coords[0] & 1) == (coords[1] & 1))?1:2);
				board[who].set(cell);
				}
			}

		//	--------------------------------------------------------------------------
		//	Required Overrides
			@Override
			public final List<ActionInstance> generateActions()
				{
				// Returns the cached list; resetActions, called after edits, is what allows it to
				// be rebuilt.
				if (!actions.isEmpty())
					return actions;
				
				// mover ^ 3 maps 1 to 2 and 2 to 1. A copy is taken because the loop strips cells
				// from it.
				final IBitBoard2D enemies = board[mover ^ 3].deepCopy();
				for (int cell = enemies.nextSetBit(0); cell >= 0; cell = enemies.nextSetBit(cell + 1))
					{
					final IBitBoard2D island = context.createBitBoard2D(cell);
					// Grows the island from the seed cell through orthogonal neighbours within the
					// enemy cells. Removing it afterwards means each enemy cell ends up in exactly
					// one Flip.
					BitBoard2DUtils.accreteSquareOrtho(context, island, enemies);
					enemies.andNot(island);
					actions.add(new Flip(island));
					}
				return actions;
				}
			
			@Override
			public final void applyAction(final ActionInstance ai) 
				{
				final IBitBoard2D island = ((Flip) ai).island;
				// For each flipped cell, the opponent's key is XORed out and the mover's key XORed
				// in, keeping the hash equal to the board.
				for (int cell = island.nextSetBit(0); cell >= 0; cell = island.nextSetBit(cell + 1))
					{
					hash ^= hashes[mover ^ 3][cell];
					hash ^= hashes[mover][cell];
					}
				board[mover].or(island);
				board[mover ^ 3].andNot(island);
				// Emptying the opponent's layer is the only win condition.
				if (board[mover ^ 3].isEmpty())
					winner = mover;
				
				advancePlayer();
				}
		
			@Override
			protected void advancePlayer()
				{
				// The outgoing mover's key is removed and the incoming mover's key added around
				// the turn change.
				hash ^= phashes[mover];
				super.advancePlayer();
				hash ^= phashes[mover];
				}
		
		//	--------------------------------------------------------------------------
		//	UI Overrides
			@Override
			public final List<Skin> skins()
				{
				List<Skin> skins = super.skins();
				// Index 0 is left null; the skin only builds images from index 1.
				Color[] colors = new Color[3];
				colors[1] = new Color(237, 227, 178);
				colors[2] = new Color(127, 127, 127);
				skins.add(new SquareCounterSkin(colors));
				return skins;
				}
			
			@Override
			public final List<DrawableItem> drawables(final Object resolver)
				{
				List<DrawableItem> drawables = super.drawables(resolver);			
				// Each live cell gets a counter drawable for the layer that owns it, keyed to
				// match SquareCounterSkin.
				for (final int cell : topology.liveCells())
					for (int layer = 1; layer < board.length; ++layer)
						if (board[layer].get(cell))
							drawables.add(new DrawableItem(cell, SquareCounterSkin.key(layer)));
				return drawables;
				}
			
			@Override
			public int[] getOwnedPieceCounts()
				{
				// counts[0] stays zero because layer 0 is never populated.
				int[] counts = new int[numPlayers + 1];
				for (int who = 1; who <= numPlayers; ++who)
					counts[who] = board[who].cardinality();
				return counts;
				}
			
		//	--------------------------------------------------------------------------
		//	Hash Overrides
			@Override
			public final void initHashes(final int pieceDim, final int boardDim, final int playerDim)
				{
				// A generator seeded per class gives the same key tables on every run.
				final Random r = HashGenerator.classRng(getClass());
				hashes = HashGenerator.hashArray2D(r, playerDim, boardDim);
				phashes = HashGenerator.hashArray1D(r, playerDim);
				chashes = HashGenerator.hashArray1D(r, playerDim + 2);
				}
		
		//	--------------------------------------------------------------------------	
		//	Search Overrides
			@Override
			public void nullMove()
				{
				defaultNullMove();
				}

		//	--------------------------------------------------------------------------	
		//	Edit Overrides
			@Override
			public List<? extends ActionInstance> generateEdits()
				{
				final List<ActionInstance> edits = new ArrayList<ActionInstance>();
				
				for (final int cell : topology.liveCells())
					edits.add(new FlipEdit(cell));
				edits.add(new Option(1, getPlayerName(1) + " to move"));
				edits.add(new Option(2, getPlayerName(2) + " to move"));
				
				return edits;
				}
			
			@Override
			public void applyEdit(final ActionInstance edit)
				{
				switch (edit.idx())
					{
					// Index 13 is handled as an Option edit that sets the side to move and swaps
					// the player hash key.
					case 13:
						final Option o = (Option) edit;
						hash ^= phashes[mover];
						mover = o.choice();
						hash ^= phashes[mover];	
						break;
					case FlipEdit.IDX:
						final int cell = edit.fromCell(this);
						// Every live cell is in exactly one of layers 1 and 2, so flipping both
						// swaps its owner, and XORing both keys keeps the hash matching.
						hash ^= hashes[1][cell];
						hash ^= hashes[2][cell];
						board[1].flip(cell);
						board[2].flip(cell);
						break;
					}
				// The cached moves are invalid after any edit.
				resetActions();
				}
	}
