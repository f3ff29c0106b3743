/*
 * Implements a hexagonal placement game: the first turn places one stone, each later turn two, and
 * a voluntary pass is offered only before a turn's first stone. State is one bitboard per player
 * plus board[0] for empty cells. Moves are indexed, so an index below the empty-cell count picks
 * the nth empty cell and the next index is the pass. The game ends when consecutive passes reach
 * the player count. Each side is scored by splitting its stones into groups, reducing every group
 * to a canonical shape under hex reflections and rotations, and rewarding repeated shapes; the
 * same score feeds compare, calcHeuristics and the state text.
 */
package game.amundsen.brood;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.VoluntaryPass;
import aiai.core.domain.SelfSortingDomain;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;
import game.BoardUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import world.piece.skin.GoStoneSkin;

public final class BroodGame extends BaseGame implements SelfSortingDomain, MinimaxGame
{
	private Context2D context;

	/**
	 * Indexed by player; entry 0 holds the empty live cells.
	 */
	private IBitBoard2D[] board;

	/**
	 * True when the mover is about to place the first stone of a two-stone turn; false for the
	 * second stone and at game start.
	 */
	private boolean firstMove;
	/**
	 * Cell maps from BoardUtils for one reflection and one rotation step, used by reduce.
	 */
	private int[] reflect;
	private int[] rotate;

	public BroodGame()
	{
	}

	@Override
	public final BroodGame deepCopy()
	{
		return new BroodGame(this);
	}

	public BroodGame(final BroodGame that)
	{
		super(that);
		// Context and both maps are shared by reference; only the bitboards are deep copied.
		context = that.context;
		board = new IBitBoard2D[that.board.length];
		for (int who = 0; who < board.length; ++who)
		{
			if (that.board[who] != null) board[who] = that.board[who].deepCopy();
		}
		firstMove = that.firstMove;
		reflect = that.reflect;
		rotate = that.rotate;
	}

	@Override
	public final void init(final Object resolver, final Object json) throws FactoryException
	{
		super.init(resolver, json);
		context = new Context2D(topology.dimensions());
		board = new IBitBoard2D[numPlayers + 1];
		for (int who = 0; who < board.length; ++who)
		{
			board[who] = context.createBitBoard2D();
		}

		for (final int cell : topology.liveCells())
		{
			board[0].set(cell);
		}

		reflect = BoardUtils.hexagonalFlipMatrix(topology);
		rotate = BoardUtils.hexagonalRotationMatrix(topology);
		// Starting false makes the first player's single stone end its turn at once in advp.
		firstMove = false;
	}

	@Override
	public final List<ActionInstance> generateActions()
	{
		if (!actions.isEmpty()) return actions;

		int cell = board[0].nextSetBit(0);
		while (cell >= 0)
		{
			actions.add(new Add(cell));
			cell = board[0].nextSetBit(cell + 1);
		}

		// The pass comes after every empty cell, matching the index layout used by numActions and
		// applyNthAction.
		if (firstMove) actions.add(new VoluntaryPass());

		return actions;
	}

	@Override
	public int numActions()
	{
		// The pass is counted only at the start of a turn, so its index equals the empty-cell
		// count.
		int count = board[0].cardinality();
		return firstMove ? count + 1 : count;
	}

	@Override
	public void applyNthAction(int n)
	{
		// The player, pass-count and firstMove keys are XORed out here and back in after the move,
		// so the hash reflects the new values; hashes[0][0] serves as the firstMove marker.
		final long oldHash = hash;
		hash ^= phashes[mover];
		hash ^= chashes[consecutivePasses];
		if (firstMove) hash ^= hashes[0][0];

		if (n < board[0].cardinality())
		{
			consecutivePasses = 0;
			final int cell = board[0].nthSetBit(n);
			board[mover].set(cell);
			board[0].clear(cell);
			hash ^= hashes[mover][cell];
			advp();
		}
		else
		{
			if (firstMove)
			{
				firstMove = false;
				// Clearing firstMove first makes advp advance the player and start the next
				// two-stone turn, so a pass ends the whole turn.
				++consecutivePasses;
				// With two players, passes on two turns in a row bring consecutivePasses to 2 and
				// end the game.
				if (consecutivePasses >= numPlayers) calcWinner();
			}

			advp();
		}

		if (firstMove) hash ^= hashes[0][0];
		hash ^= chashes[consecutivePasses];
		hash ^= phashes[mover];
		++histCount;
		// Records the XOR difference between the old and new hash.
		lastHashDelta = oldHash ^ hash;
		resetActions();
	}

	// Each turn has two placements: the player keeps the move after the first one
	private final void advp()
	{
		// Trace from the start: player 1 places with firstMove false, so the player advances and
		// firstMove becomes true; player 2 places, firstMove becomes false and player 2 keeps the
		// move; the next stone advances the player again.
		if (firstMove)
		{
			firstMove = false;
		}
		else
		{
			advancePlayer();
			firstMove = true;
		}
	}

	private void calcWinner()
	{
		final int[] scores = calcScores();

		if (scores[1] > scores[2])
		{
			winner = 1;
			// hashes[0][1..3] mark the result in the hash, so a decided position hashes
			// differently from the same stones undecided.
			hash ^= hashes[0][1];
		}
		else if (scores[1] < scores[2])
		{
			winner = 2;
			hash ^= hashes[0][2];
		}
		else
		{
			winner = -1;
			hash ^= hashes[0][3];
		}
	}

	private int[] calcScores()
	{
		final int[] scores = new int[numPlayers + 1];
		// Index 0 is never filled and stays 0.
		for (int who = 1; who <= numPlayers; ++who)
		{
			final Map<IBitBoard2D, Integer> counts = new HashMap<>();
			final IBitBoard2D world = board[who].deepCopy();
			int cell = world.nextSetBit(0);
			while (cell >= 0)
			{
				// The island starts as one cell and accreteHex grows it within world; removing it
				// from world puts each stone in exactly one island.
				final IBitBoard2D island = context.createBitBoard2D(cell);
				BitBoard2DUtils.accreteHex(context, island, world);
				world.andNot(island);
				// Reduced shapes key the map, so groups with the same canonical form share one
				// count.
				final IBitBoard2D reduced = reduce(island);
				final Integer i = counts.get(reduced);
				if (i == null) counts.put(reduced, 1);
				else counts.put(reduced, i + 1);
				cell = world.nextSetBit(cell + 1);
			}

			for (final Map.Entry<IBitBoard2D, Integer> entry : counts.entrySet())
			{
				final int size = entry.getValue();
				final int order = entry.getKey().cardinality();
				final int mass = size * order;
				// size is how many groups share this shape and order is stones per group. Example:
				// three 2-stone groups give mass 6 and 6 × min(3, 2) = 12, while a single 5-stone
				// group gives 5 × 1 = 5.
				scores[who] += mass * Math.min(size, order);
			}
		}
		return scores;
	}

	// Canonical form of a group under hexagonal reflections and rotations
	private IBitBoard2D reduce(IBitBoard2D group)
	{
		IBitBoard2D lowest = group;
		IBitBoard2D temp = group.deepCopy();
		// Each step rotates temp once more and also reflects it, so both orientations are compared
		// at every rotation.
		for (int i = 0; i < 6; ++i)
		{
			final IBitBoard2D flipped = BoardUtils.applyMatrix(topology, context, temp, reflect);
			final IBitBoard2D rotated = BoardUtils.applyMatrix(topology, context, temp, rotate);
			// The copy is taken before shiftMinimal so the next rotation works on the unshifted
			// board.
			temp = rotated.deepCopy();
			flipped.shiftMinimal(context);
			rotated.shiftMinimal(context);
			// lowest starts as the unshifted group and is replaced by any smaller shifted
			// orientation.
			if (flipped.isLessThan(lowest)) lowest = flipped;
			if (rotated.isLessThan(lowest)) lowest = rotated;
		}

		return lowest;
	}

	@Override
	public void applyActionOrIndex(int n, ActionInstance action)
	{
		// The action object is ignored; only the index is applied.
		applyNthAction(n);
	}

	@Override
	public final void applyAction(final ActionInstance ai)
	{
		throw new UnsupportedOperationException("Use applyNthAction intead");
	}

	@Override
	public final List<Skin> skins()
	{
		final List<Skin> skins = super.skins();
		skins.add(new GoStoneSkin());
		return skins;
	}

	@Override
	public String getPlayerName(final int who)
	{
		return who == 1 ? "Black" : "White";
	}

	@Override
	public String stateDescription(ViewerType viewerType, int viewer)
	{
		final StringBuilder sb = new StringBuilder();

		final int[] scores = calcScores();
		for (int who = 1; who <= 2; ++who)
		{
			sb.append("\n");
			sb.append(getPlayerName(who)).append(": ");
			sb.append(scores[who]);
		}

		if (isTerminal()) return super.stateDescription() + sb.toString();
		return getOwnerName() + " to play" + sb.toString();
	}

	@Override
	public List<DrawableItem> drawables(ViewerType viewerType, int viewer, final Object resolver)
	{
		final List<DrawableItem> drawables = super.drawables(resolver);

		for (int who = 1; who <= numPlayers; ++who)
		{
			// Player 1 is drawn with GoStoneSkin colour key 2 and player 2 with key 1.
			final int colour = who == 1 ? 2 : 1;
			int cell = board[who].nextSetBit(0);
			while (cell >= 0)
			{
				drawables.add(new DrawableItem(cell, GoStoneSkin.key(colour)));
				cell = board[who].nextSetBit(cell + 1);
			}
		}

		return drawables;
	}

	@Override
	public int[] getOwnedPieceCounts()
	{
		final int[] counts = new int[board.length];
		for (int who = 0; who < board.length; ++who)
		{
			if (board[who] != null) counts[who] = board[who].cardinality();
		}

		return counts;
	}

	@Override
	public final void initHashes(final int pieceDim, final int boardDim, final int playerDim)
	{
		final Random r = HashGenerator.classRng(this.getClass());
		hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
		phashes = HashGenerator.hashArray1D(r, playerDim);
		chashes = HashGenerator.hashArray1D(r, playerDim + 2);
	}

	@Override
	public void nullMove()
	{
		defaultNullMove();
	}

	@Override
	public int compare(final int moveA, final int moveB)
	{
		// Each move is tried on its own copy, so this game is left untouched.
		final BroodGame ga = new BroodGame(this);
		ga.applyNthAction(moveA);

		final BroodGame gb = new BroodGame(this);
		gb.applyNthAction(moveB);

		// Positive when moveB leaves the current mover a higher score than moveA, so an ascending
		// sort with this comparator puts stronger moves first.
		return gb.calcScores()[mover] - ga.calcScores()[mover];
	}

	@Override
	public int[] recommendedMoveOrder(int searchPlayer, int maxDepth, int currentDepth, int numVisits)
	{
		int n = numActions();
		if (firstMove)
		{
			// The pass is the last index n - 1; after swapping the first and last entries it must
			// sit first, otherwise an exception is thrown.
			int[] order = FastMaths.permutationWithPartition(ThreadLocalRandom.current(), n, n - 1);
			int temp = order[0];
			order[0] = order[order.length - 1];
			order[order.length - 1] = temp;
			if (order[0] != n - 1) throw new UnsupportedOperationException("Pass in wrong place!");
			return order;
		}
		else return FastMaths.randomPermutation(ThreadLocalRandom.current(), n);
	}

	@Override
	public int[] calcHeuristics()
	{
		// Scores are indexed by player, with index 0 always 0.
		return calcScores();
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
