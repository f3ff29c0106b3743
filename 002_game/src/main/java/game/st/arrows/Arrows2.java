/*
 * Holds the board, piece counts and run of turns for the arrow game and drives it through the
 * engine's cycle. generateActions builds and caches this position's captures and turns. Each one
 * carries a hash delta built from ahashes, phashes and the turn-counter row of hashes. applyAction
 * updates the board, counts, counter and winner and then passes play on, while nullMove only
 * changes side and clears the cache. Players 1 and 2 are swapped everywhere with mover ^ 3.
 */
package game.st.arrows;

import aiai.core.action.ActionInstance;
import aiai.core.action.standard.ForcedPass;
import aiai.core.domain.Controller;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.HashGenerator;

import game.BaseGame;
import game.GraphicResolutionGameController;

import java.util.List;
import java.util.Random;

/**
 * Two-player arrow game.
 * Each occupied cell holds an arrow: the owner in the low two bits and the facing direction above them.
 * The mover either captures the first arrow along one of their arrows' facing, if it belongs to the opponent,
 * choosing a new facing, or turns one of their arrows to any direction.
 * Capturing all opposing arrows wins; after five consecutive turns the piece counts decide.
 * A player with no move loses.
 */
public class Arrows2 extends BaseGame
{
	/**
	 * One int per cell, 0 when empty. For example, 13 is binary 1101: owner 1, facing 3. ahashes
	 * below is indexed by player, cell and facing.
	 */
	private int			[]board;

	long									ahashes[][][];
	int[]									counts;
	/**
	 * Counts turns made since the last capture, and selects which hashes[0] entry the action
	 * deltas swap out.
	 */
	int										consecutiveRotates;

	@Override
	public List<ActionInstance> generateActions()
	{
		// The list is kept until it is cleared, as nullMove does, so repeated calls return the
		// same actions.
		if (!this.actions.isEmpty())
			return this.actions;
		
		for (int cell = 0; cell < this.board.length; cell++)
		{
			final int owner = this.board[cell] & 3;
			final int dirn = this.board[cell] >> 2;
			if (owner == this.mover)
			{
				// Capture the first arrow along the facing direction, if it is the opponent's
				{
					final int[] line = this.topology.radials()[cell][dirn];
					// Cells are walked outward along the facing. Empty cells are skipped and the
					// first occupied cell ends the scan, so an own arrow blocks any capture.
					for (final int ncell : line)
					{
						final int nowner = this.board[ncell] & 3;
						if (nowner == 0)
							continue;
						final int ndirn = this.board[ncell] >> 2;
						if (nowner == (this.mover ^ 3))
							for (int d = 0; d < this.topology.numDirections(); d++)
							{
								// The delta lifts the mover's arrow from cell, sets it on ncell
								// facing d, removes the captured arrow, toggles the side term and
								// resets the turn-counter term to entry 0.
								final long hashDelta = this.phashes[0] ^ this.ahashes[this.mover][cell][dirn] ^ this.ahashes[this.mover][ncell][d] ^ this.ahashes[this.mover ^ 3][ncell][ndirn]
										^ this.hashes[0][this.consecutiveRotates] ^ this.hashes[0][0];
								this.actions.add(new MoveArrow(this.hash ^ hashDelta, hashDelta, cell, ncell, d));
							}
						break;
					}
				}
				
				// Turn
				{
					for (int d = 0; d < this.topology.numDirections(); d++)
					{
						// d may equal the current facing; then the two arrow terms cancel and the
						// move only advances the turn counter.
						final long hashDelta = this.phashes[0] ^ this.ahashes[this.mover][cell][dirn] ^ this.ahashes[this.mover][cell][d]
								^ this.hashes[0][this.consecutiveRotates] ^ this.hashes[0][this.consecutiveRotates + 1];
						this.actions.add(new RotateArrow(hashDelta, cell, d));
					}
				}
			}
		}
		
		// A mover with any arrow always has turns, so this pass arises only when the mover owns no
		// arrows. Applying it makes the opponent win.
		if (this.actions.isEmpty())
			this.actions.add(new ForcedPass(this.phashes[0]));
		
		return this.actions;
	}
	
	@Override
	public void init(final Object resolver, final Object json) throws FactoryException
	{
		super.init(resolver, json);
		this.board = new int[this.topology.cellCount()];
		this.counts = new int[this.numPlayers + 1];
		final Random r = new Random(this.seed);

		// Fill the live cells in random order, alternating owners and starting with player 2.
		int p = 2;
		// Dead cells are skipped without flipping p, so live cells alternate 2, 1, 2 and so on.
		// With an odd number of live cells, player 2 gets one extra arrow.
		for (final int cell : FastMaths.randomPermutation(r, this.board.length))
		{
			if (this.topology.deadCells()[cell])
				continue;
			this.board[cell] = p | (r.nextInt(6) << 2);
			this.counts[p]++;
			p ^= 3;
		}
	}

	@Override
	public void initHashes()
	{
		final Random r = HashGenerator.classRng(getClass());
		this.hashes = HashGenerator.hashArray2D(r, 1, 10);
		this.ahashes = HashGenerator.hashArray3D(r, this.numPlayers + 1, this.topology.cellCount(), this.topology.numDirections());
		this.phashes = HashGenerator.hashArray1D(r, this.numPlayers + 1);
	}

	@Override
	public void applyAction(final ActionInstance ai)
	{
		if (ai.isPass())
			this.winner = this.mover ^ 3;
		else if (ai instanceof MoveArrow)
		{
			final MoveArrow ma = (MoveArrow)ai;
			this.board[ma.getTo()] = this.mover | (ma.dirn << 2);
			this.board[ma.getFrom()] = 0;
			this.counts[this.mover ^ 3]--;
			if (this.counts[this.mover ^ 3] == 0)
				this.winner = this.mover;
			this.consecutiveRotates = 0;
		}
		else if (ai instanceof RotateArrow)
		{
			final RotateArrow ra = (RotateArrow)ai;
			this.board[ra.cell()] = this.mover | (ra.dirn << 2);
			// The test reads the value before the increment, so the fifth turn in a row (counter
			// 4) ends the game on piece counts. For example, 3 against 5 gives player 2, and equal
			// counts give -1.
			if (this.consecutiveRotates++ >= 4)
				if (this.counts[1] == this.counts[2])
					this.winner = -1;
				else if (this.counts[1] > this.counts[2])
					this.winner = 1;
				else
					this.winner = 2;
		}
		
		advancePlayer();
	}

	public Arrows2()
	{
	}

	public Arrows2(final Arrows2 p)
	{
		super(p);
		this.board	= p.board.clone();
		this.counts	= p.counts.clone();
		// Board and counts are cloned, but the hash table is shared by reference.
		this.ahashes = p.ahashes;
		this.consecutiveRotates	= p.consecutiveRotates;
	}
	
	@Override
	public Arrows2 deepCopy()
	{
		return new Arrows2(this);
	}

	@Override
	public List<Skin> skins()
	{
		final List<Skin> l = super.skins();
		l.add(new ArrowSkin());
		return l;
	}

	@Override
	public Controller getController(final int width, final int height)
	{
		return new GraphicResolutionGameController(this, width, height);
	}

	@Override
	public List<DrawableItem> drawables(final Object resolver)
	{
		final List<DrawableItem> results = super.drawables(resolver);

		final int numCells = this.topology.cellCount();
		for (int cell = 0; cell < numCells; cell++)
			if (this.board[cell] != 0)
			{
				final int owner = this.board[cell] & 3;
				final int dirn = this.board[cell] >> 2;
				final String key = ArrowSkin.key(owner, dirn);
				results.add(new DrawableItem(cell, key));
			}

		return results;
	}

	@Override
	public int[] getOwnedPieceCounts()
	{
		final int[] count = new int[this.numPlayers + 1];
		// Counts come from a fresh scan of live cells, not from the counts field.
		for (final int cell : this.topology.liveCells())
			if (this.board[cell] != 0)
			{
				final int owner = this.board[cell] & 3;
				count[owner]++;
			}

		return count;
	}

	@Override
	public String stateDescription()
	{
		return super.stateDescription() + ", w=" + this.counts[1] + " b=" + this.counts[2];
	}
	
	@Override
	public void nullMove()
	{
		advancePlayer();
		this.hash ^= this.phashes[0];
		this.histCount++;
		this.actions.clear();
		this.actionHashes = null;
	}

}
