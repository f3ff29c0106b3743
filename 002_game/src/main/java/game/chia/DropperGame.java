package game.chia;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.Translate;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.ArrayUtils;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import world.piece.skin.GoStoneSkin;

/**
 * Hex-like game where: players drop pieces until they can't, then they move.<br>
 * Winner is the player with the biggest contiguous group.
 *
 */
public final class DropperGame extends BaseGame {
	/**
	 * Turn type drop.
	 */
	private static final int TT_DROP = 0;
	/**
	 * Turn type free.
	 */
	private static final int TT_FREE = 1;
	/**
	 * Valid positions for a free placement.
	 */
	private static final int VALID_FREE = 3;

	// static
	/**
	 * bit board tools.
	 */
	private Context2D context;
	// dynamic
	/**
	 * The state of the board.
	 */
	private IBitBoard2D[] board;
	/**
	 * What type of move we are.
	 */
	private int turnType;
	/**
	 * Extra hashes for turn type.
	 */
	private long[] tthashes;

	/**
	 * Empty constructor.
	 */
	public DropperGame() {
		// Nothing to do
	}

	/**
	 * Deep copy this game.
	 *
	 * @return	An exact copy of this game.
	 */
	@Override
	public final DropperGame deepCopy() {
		return new DropperGame(this);
	}

	/**
	 * The copy constructor. Allows variable declaration and copy constructing in one step without bothering with cloning.
	 *
	 * @param that	The state to copy from.
	 */
	public DropperGame(final DropperGame that) {
		super(that);

		// Context and turn-type hashes are never changed after init, so they are shared between
		// copies, not duplicated.
		this.context = that.context;

		this.board = new IBitBoard2D[that.board.length];
		for (int who = 0; who < board.length; who++) {
			if (that.board[who] != null) {
				this.board[who] = that.board[who].deepCopy();
			}
		}

		this.turnType = that.turnType;
		this.tthashes = that.tthashes;
	}

	@Override
	public final void init(final Object resolver, final Object json) throws FactoryException {
		super.init(resolver, json);

		context = new Context2D(this.topology.dimensions());

		// Board slots are indexed by constants: slot 0 (TT_DROP) marks empty live cells, slots 1
		// and 2 hold the players' stones, and slot 3 (VALID_FREE) marks cells still open for free
		// placement.
		board = new IBitBoard2D[this.numPlayers + 2];
		for (int who = 0; who < board.length; who++) {
			board[who] = context.createBitBoard2D();
		}
		// Every live cell starts both empty and open for free placement.
		for (int cell : this.topology.liveCells()) {
			board[TT_DROP].set(cell);
			board[VALID_FREE].set(cell);
		}

		turnType = TT_FREE;
	}

	@Override
	public final List<ActionInstance> generateActions() {
		if (!this.actions.isEmpty()) {
			return this.actions;
		} else if (turnType == TT_FREE) {
			for (int cell = board[VALID_FREE].nextSetBit(0); cell >= 0; cell = board[VALID_FREE].nextSetBit(cell + 1)) {
				this.actions.add(new Add(cell));
			}
		} else {
			// With two players, mover ^ 3 maps 1 to 2 and 2 to 1, so the pieces moved are the
			// opponent's.
			for (int from = board[mover ^ VALID_FREE].nextSetBit(0); from >= 0; from = board[mover ^ VALID_FREE].nextSetBit(from + 1)) {
				for (int to : this.topology.neighbours()[from]) {
					if (board[TT_DROP].get(to)) {
						this.actions.add(new Translate(from, to));
					}
				}
			}
		}
		return this.actions;
	}
	@Override
	public int numActions() {
		// Free placements can be counted directly from the bit board
		if (turnType == TT_FREE) {
			return board[VALID_FREE].cardinality();
		}
		return super.numActions();
	}
	@Override
	public void applyNthAction(final int n) {
		long oldHash = hash;
		// Turn type and mover hashes are toggled out here and back in after the move, so the hash
		// tracks whichever turn type and mover follow.
		hash ^= tthashes[turnType];
		hash ^= phashes[mover];

		if (turnType == TT_FREE) {
			// The nth set bit gives the same order as generateActions, so n matches the
			// free-placement action list without building it.
			final int to = board[VALID_FREE].nthSetBit(n);
			this.doAdd(to);
		} else {
			// Drop turns need the generated list, since the order of Translate actions depends on
			// neighbour order.
			final ActionInstance ai = this.generateActions().get(n);
			this.doMove(ai.fromCell(this), ai.toCell(this));
		}

		hash ^= tthashes[turnType];
		hash ^= phashes[mover];
		histCount++;
		lastHashDelta = oldHash ^ hash;
		resetActions();
	}
	@Override
	public final void applyActionOrIndex(final int n, final ActionInstance action) {
		this.applyNthAction(n);
	}
	@Override
	public final void applyAction(final ActionInstance rawAi) {
		throw new UnsupportedOperationException("Use applyNthAction instead");
	}
	/**
	 * Move one piece from one position to another position.
	 *
	 * @param from	The index of the start cell.
	 * @param to	The index of the end cell.
	 */
	private final void doMove(final int from, final int to) {
		// The opponent's stone moves from 'from' to 'to', and the mover gains a stone on the
		// vacated 'from' cell.
		board[mover ^ VALID_FREE].clear(from);
		hash ^= hashes[mover ^ VALID_FREE][from];
		board[mover ^ VALID_FREE].set(to);
		hash ^= hashes[mover ^ VALID_FREE][to];
		board[TT_DROP].clear(to);
		board[mover].set(from);
		hash ^= hashes[mover][from];
		// Cells next to or under the opponent's stones stop being valid for free placement.
		board[VALID_FREE].andNot(board[mover ^ VALID_FREE].allAdjacentInclusive(context));
		// Turn logic
		if (board[VALID_FREE].isEmpty()) {
			advancePlayer();
			IBitBoard2D temp = board[TT_DROP].deepCopy();
			temp.and(board[mover ^ VALID_FREE].allAdjacent(context));
			if (temp.isEmpty()) {
				calcWinner();
			}
		} else {
			turnType = TT_FREE;
		}
	}
	/**
	 * Add one piece to the board.
	 *
	 * @param to	The index of the place to put the piece.
	 */
	private final void doAdd(final int to) {
		board[mover].set(to);
		hash ^= hashes[mover][to];
		board[TT_DROP].clear(to);
		// Cells next to the mover's stones stop being valid for free placement; the cell itself is
		// still cleared from the empty set.
		board[VALID_FREE].andNot(board[mover].allAdjacent(context));
		advancePlayer();
		turnType = TT_DROP;
	}
	/**
	 * Calculate the winner.
	 */
	private final void calcWinner() {
		final int[][] scores = calcScores();
		// Groups are compared largest first; the first differing size decides, e.g. [5,3] beats
		// [5,2].
		for (int i = 0; i < scores[1].length && i < scores[2].length; i++) {
			if (scores[1][i] != scores[2][i]) {
				winner = scores[1][i] < scores[2][i] ? 2 : 1;
				hash ^= chashes[winner];
				return;
			}
		}
		// With all shared sizes equal, the player with more groups wins; equal lengths give a
		// draw, recorded as winner -1 with chashes[0].
		if (scores[1].length < scores[2].length) {
			winner = 2;
			hash ^= chashes[winner];
		} else if (scores[1].length > scores[2].length) {
			winner = 1;
			hash ^= chashes[winner];
		} else {
			winner = -1;
			hash ^= chashes[0];
		}
	}
	/**
	 * Calculate the sizes of the groups of contiguous pieces.
	 *
	 * @return an int[][] with the different sized groups for each player, sorted from big to small.
	 */
	private final int[][] calcScores() {
		final int[][] scores = new int[numPlayers + 1][topology.cellCount()];
		final int[] counts = new int[numPlayers + 1];
		for (int col = 1; col <= this.numPlayers; col++) {
			final IBitBoard2D plane = board[col].deepCopy();
			for (int cell = plane.nextSetBit(0); cell >= 0; cell = plane.nextSetBit(cell + 1)) {
				// Each island grows from one seed cell across orthogonal neighbours in the plane
				// and is then removed, so each stone is counted once.
				final IBitBoard2D island = context.createBitBoard2D(cell);
				BitBoard2DUtils.accreteSquareOrtho(context, island, plane);
				plane.andNot(island);
				scores[col][counts[col]++] = island.cardinality();
			}
			// Sorting ascending and then reversing gives sizes from largest to smallest.
			scores[col] = Arrays.copyOf(scores[col], counts[col]);
			Arrays.sort(scores[col]);
			ArrayUtils.reverse(scores[col]);
		}
		return scores;
	}
	@Override
	public final List<Skin> skins() {
		final List<Skin> skins = super.skins();
		skins.add(new GoStoneSkin());
		return skins;
	}
	@Override
	public String stateDescription(final ViewerType viewerType, final int who) {
		final int[][] scores = this.calcScores();
		final StringBuilder sb = new StringBuilder();
		if (this.isTerminal()) {
			if (this.winner == -1) {
				// A draw has winner -1, so -winner selects description index 1.
				sb.append(STATE_DESCRIPTIONS[-this.winner]);
			} else {
				sb.append(this.getPlayerName(this.winner)).append(" won\n");
			}
		} else {
			sb.append(this.turnType == TT_DROP ? "Drop move for " : "Free placement for ").append(this.getOwnerName()).append("\n");
		}
		sb.append(this.getPlayerName(1)).append(": ").append(Arrays.toString(scores[1])).append("\n");
		sb.append(this.getPlayerName(2)).append(": ").append(Arrays.toString(scores[2]));
		return sb.toString();
	}
	@Override
	public List<DrawableItem> drawables(final ViewerType viewerType, final int viewer, final Object resolver) {
		final List<DrawableItem> drawables = super.drawables(resolver);
		for (int who = 1; who <= this.numPlayers; who++) {
			for (int cell = board[who].nextSetBit(0); cell >= 0; cell = board[who].nextSetBit(cell + 1)) {
				drawables.add(new DrawableItem(cell, GoStoneSkin.key(who)));
			}
		}
		return drawables;
	}
	@Override
	public final int[] getOwnedPieceCounts() {
		final int[] counts = new int[board.length];
		for (int who = 1; who <= this.numPlayers; who++) {
			if (board[who] != null) {
				counts[who] = board[who].cardinality();
			}
		}
		return counts;
	}
	@Override
	public final void initHashes(final int pieceDim, final int boardDim, final int playerDim) {
		final Random r = HashGenerator.classRng(this.getClass());
		this.hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
		this.phashes = HashGenerator.hashArray1D(r, playerDim);
		this.chashes = HashGenerator.hashArray1D(r, playerDim + 2);
		// Three turn-type hashes are made, although only indices 0 and 1 are used as turn types.
		this.tthashes = HashGenerator.hashArray1D(r, 3);
	}
	@Override
	public void nullMove() {
		defaultNullMove();
	}
}
