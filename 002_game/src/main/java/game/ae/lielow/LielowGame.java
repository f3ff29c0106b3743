/*
 * Plays a stacking game on a two-dimensional grid. Each player's stacks are a bitboard, a shared
 * array holds every occupied cell's height, and bitboard 0 marks the one crowned stack each player
 * may have. generateActions lists moves that travel exactly as far as the stack is tall along each
 * ray, plus taking a stack off when a ray is too short, and falls back to a forced pass.
 * applyAction carries out the action through set, capture and lift, which toggle a hash key for
 * every bit they change, then re-seats the crowns and hands over the turn.
 */
package game.ae.lielow;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Remove;
import aiai.core.action.hashless.Translate;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;

import java.util.List;
import java.util.Random;

public final class LielowGame extends BaseGame
{
	private Context2D	  context;
	/**
	 * Index 0 marks crowned cells and indices 1 and 2 hold each player's stacks, so for a mover of
	 * 1 or 2, mover ^ 3 is the opponent.
	 */
	private IBitBoard2D[] board;
	/**
	 * Height per cell id, 0 where empty; the owner comes from board[1] or board[2], not from here.
	 */
	private int[]		  heights;

	//-------------------------------------------------------------------------

	public LielowGame()
	{
	}

	@Override
	public final LielowGame deepCopy()
	{
		return new LielowGame(this);
	}

	public LielowGame(LielowGame that)
	{
		super(that);

		// The context is shared, while the bitboards and heights are copied, so moves made on the
		// copy leave this game unchanged.
		this.context = that.context;

		this.board = new IBitBoard2D[that.board.length];
		for (int who = 0; who < board.length; ++who)
		{
			if (that.board[who] != null)
			{
				this.board[who] = that.board[who].deepCopy();
			}
		}
		this.heights = that.heights.clone();
	}

	@Override
	public final void init(Object resolver, Object json) throws FactoryException
	{
		super.init(resolver, json);

		this.context = new Context2D(topology.dimensions());
		this.board = new IBitBoard2D[numPlayers + 1];
		for (int who = 0; who < board.length; ++who)
		{
			board[who] = context.createBitBoard2D();
		}
		this.heights = new int[topology.cellCount()];

		final int COLS = topology.dimensions()[0];
		final int ROWS = topology.dimensions()[1];

		// Each column gets an uncrowned single piece on the second row for player 1 and on the
		// second-to-last row for player 2; with 8 rows these are rows 1 and 6.
		for (int col = 0; col < COLS; ++col)
		{
			set(1, topology.calcCellId(col, 1), 1, false);
			set(2, topology.calcCellId(col, ROWS - 2), 1, false);
		}
	}

	//-------------------------------------------------------------------------

	@Override
	public final List<ActionInstance> generateActions()
	{
		// Actions are cached per position, so a list that is not empty is returned as it is.
		if (!actions.isEmpty())
		{
			return actions;
		}

		int from = board[mover].nextSetBit(0);

		while (from >= 0)
		{
			boolean canRemove = false;

			// The move distance equals the stack height, so the target is ray[ht - 1]. For
			// example, a height-3 stack on a 5-cell ray lands on ray[2], while on a 2-cell ray it
			// cannot move that way and removal becomes possible instead.
			for (final int[] ray : topology.radials()[from])
			{
				final int ht = heights[from];

				if (ray.length < ht)
				{
					canRemove = true;
				}
				else
				{
					final int to = ray[ht - 1];

					// Landing on the mover's own stack is skipped; an enemy stack on the target is
					// captured later in applyAction.
					if (ray.length < ht || board[mover].get(to))
					{
						continue;
					}

					actions.add(new Translate(from, to));
				}
			}

			// Removal is added once per stack, even when several rays are too short.
			if (canRemove)
			{
				actions.add(new Remove(from));
			}

			from = board[mover].nextSetBit(from + 1);
		}

		if (actions.isEmpty())
		{
			actions.add(new ForcedPass());
		}
		return actions;
	}

	//-------------------------------------------------------------------------

	@Override
	public final void applyAction(ActionInstance ai)
	{
		// A pass sets winner to -1 and toggles phashes[0] into the hash to record that outcome.
		if (ai.isPass())
		{
			winner = -1;
			hash ^= phashes[0];
		}
		else if (ai.idx() == 2)
		{
			// Index 2 is handled as a removal: capture takes off the mover's own stack, so
			// removing a crowned stack gives the win to the opponent.
			capture(mover, ai.fromCell(this));
		}
		else
		{
			int from = ai.fromCell(this);
			int to = ai.toCell(this);

			// Capturing leaves the mover's stack at height 1 on the target; a move onto an empty
			// cell grows it by one, so height 2 becomes 3. set reads the source's crown flag and
			// height before lift clears them, so this order must stay.
			if (board[mover ^ 3].get(to))
			{
				capture(mover ^ 3, to);
				set(mover, to, 1, board[0].get(from));
				lift(from);
			}
			else
			{
				set(mover, to, heights[from] + 1, board[0].get(from));
				lift(from);
			}
		}

		// Move each player's crown to its uniquely tallest stack, if any.
		if (winner == 0)
		{
			// Skipped once a crown has been captured or after a pass, so the decided position
			// keeps its crowns.
			checkCrowns();
		}

		// The old mover's key comes out and the new mover's key goes in, on either side of
		// advancePlayer.
		hash ^= phashes[mover];
		advancePlayer();
		hash ^= phashes[mover];
	}

	//-------------------------------------------------------------------------

	private void checkCrowns()
	{
		// One pass over each player's stacks finds the current crown and the tallest height, with
		// how many stacks share it. The crown moves only to a uniquely tallest stack: heights 1,
		// 4, 2 move it to the 4, while heights 3, 3, 2 leave it where it is. A player with no
		// stacks keeps maxCount 0 and is unchanged.
		for (int who = 1; who <= numPlayers; ++who)
		{
			int currentCrown = -1;
			int max = 0;
			int maxCount = 0;
			int maxPos = -1;

			for (int cell = board[who].nextSetBit(0); cell >= 0; cell = board[who].nextSetBit(cell + 1))
			{
				if (board[0].get(cell))
				{
					currentCrown = cell;
				}

				if (heights[cell] > max)
				{
					max = heights[cell];
					maxPos = cell;
					maxCount = 1;
				}
				else if (heights[cell] == max)
				{
					++maxCount;
				}
			}

			if (maxCount == 1 && maxPos != currentCrown)
			{
				if (currentCrown >= 0)
				{
					board[0].clear(currentCrown);
					hash ^= hashes[0][currentCrown];
				}
				board[0].set(maxPos);
				hash ^= hashes[0][maxPos];
			}
		}
	}

	//-------------------------------------------------------------------------

	private void set(int who, int cell, int height, boolean isKing)
	{
		// Rows are grouped eight per player as (who << 3) + height - 1, so player 2 at height 3
		// uses row 18, and row 0 is kept for crowns. The cell must be empty, because no old
		// occupant's key is removed here.
		hash ^= hashes[(who << 3) + height - 1][cell];
		board[who].set(cell);
		heights[cell] = height;
		if (isKing)
		{
			hash ^= hashes[0][cell];
			board[0].set(cell);
		}
	}

	private void capture(int who, int cell)
	{
		if (board[0].get(cell) == true)
		{
			// Losing a crowned stack awards the game to the other player.
			winner = who ^ 3;
			board[0].clear(cell);
			hash ^= hashes[0][cell];
		}
		hash ^= hashes[(who << 3) + (heights[cell] - 1)][cell];
		board[who].clear(cell);
		heights[cell] = 0;
	}

	private void lift(int cell)
	{
		if (board[0].get(cell) == true)
		{
			hash ^= hashes[0][cell];
			board[0].clear(cell);
		}
		// For heights up to 8, the bitwise or gives the same row as the addition in set.
		hash ^= hashes[(mover << 3) | (heights[cell] - 1)][cell];
		heights[cell] = 0;
		board[mover].clear(cell);
	}

	//-------------------------------------------------------------------------

	@Override
	public final List<Skin> skins()
	{
		List<Skin> skins = super.skins();
		skins.add(new LielowSkin());
		return skins;
	}

	//-------------------------------------------------------------------------

	@Override
	public String stateDescription(final ViewerType viewerType, final int who)
	{
		return super.stateDescription();
	}

	@Override
	public List<DrawableItem> drawables(final ViewerType viewerType, final int viewer, final Object resolver)
	{
		final List<DrawableItem> drawables = super.drawables(resolver);

		for (final int cell : topology.liveCells())
		{
			if (board[1].get(cell))
			{
				// The key must match one built by LielowSkin.createGraphics, or the stack has no
				// image.
				drawables.add(new DrawableItem(cell, LielowSkin.key(1, heights[cell], board[0].get(cell))));
			}
			else if (board[2].get(cell))
			{
				drawables.add(new DrawableItem(cell, LielowSkin.key(2, heights[cell], board[0].get(cell))));
			}
		}

		return drawables;
	}

	@Override
	public int[] getOwnedPieceCounts()
	{
		// Index 0 counts crowned cells, alongside each player's stack count.
		int[] counts = new int[board.length];

		for (int who = 0; who < board.length; ++who)
		{
			if (board[who] != null)
			{
				counts[who] = board[who].cardinality();
			}
		}

		return counts;
	}

	//-------------------------------------------------------------------------

	@Override
	public final void initHashes(int pieceDim, int boardDim, int playerDim)
	{
		Random r = HashGenerator.classRng(this.getClass());
		// 7 * 8 rows hold eight height rows for each player group, with row 0 used for crowns.
		hashes = HashGenerator.hashArray2D(r, 7 * 8, boardDim);
		phashes = HashGenerator.hashArray1D(r, playerDim);
		chashes = HashGenerator.hashArray1D(r, playerDim + 2);
	}

	@Override
	public void nullMove()
	{
		defaultNullMove();
	}
}
