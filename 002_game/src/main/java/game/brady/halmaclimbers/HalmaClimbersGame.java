/*
 * Runs a two-player climbing game on a hex board, keeping one bitboard of empty cells and one
 * bitboard of pieces per player. init places each side's starting corner cells, remembers them as
 * home cells, and precomputes per-cell scores and the end cell of every row. generateActions
 * offers backward single steps from any piece, multi-jump hops only for pieces still on home
 * cells, an optional end of game and a pass. applyAction moves pieces while keeping a
 * Zobrist-style hash in step. Scores add up, for each row, the score of the first own piece met
 * from that player's row end, and they decide the winner.
 */
package game.brady.halmaclimbers;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Option;
import aiai.core.action.hashless.Translate;
import aiai.core.action.hashless.VoluntaryPass;
import aiai.core.domain.game.MinimaxGame;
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

import world.piece.skin.DiscSkin;

public final class HalmaClimbersGame extends BaseGame implements MinimaxGame {

	//
	// -------------- Members --------------------------
	//
	private Context2D context;

	// The bitset of all a players pieces.
	// board[0] is for the unoccupied cells.
	private IBitBoard2D[] board;

	// bitset of a players 'home' positions for the hill.
	private IBitBoard2D[] home;

	// Computed once in init() and shared between copies.
	private int[][] cellScores;
	/**
	 * Per player and row, the cell that scoring scans from: the right end of the row for player 1,
	 * the left end for player 2.
	 */
	private int[][] lineEnds;
	/**
	 * Every live cell of the topology, filled once in init.
	 */
	private IBitBoard2D live;

	//
	// -------------- Static members --------------------------
	//
	private static final int[] LINE_SCAN_DIRNS = { -1, 5, 2 };
	/**
	 * Indexed by player, with entry 0 unused: the adjacency directions in which a single backward
	 * step may be taken.
	 */
	private static final int[][] BACKWARDS = { {}, { 0, 4, 5 }, { 1, 2, 3 } };
	/**
	 * Per player, which of the six hop directions count as forward when debug is off.
	 */
	private static final boolean[][] IS_FORWARDS = { {}, { false, true, true, true, false, false },
			{ true, false, false, false, true, true } };

	//
	// -------------- Constructor --------------------------
	//
	public HalmaClimbersGame() {
	}

	//
	// -------------- Methods --------------------------
	//
	@Override
	public final HalmaClimbersGame deepCopy() {
		return new HalmaClimbersGame(this);
	}

	/**
	 * Utility copy method for use with simulations, MCTS etc.
	 *
	 * @param that A HalmaClimbersGame object instance to deep copy.
	 */
	public HalmaClimbersGame(final HalmaClimbersGame that) {
		super(that);

		// The Context2D is shared, as are the precomputed tables.
		context = that.context;
		// For Context2D, IBitBoard2D(s) we must deep copy them.
		board = new IBitBoard2D[that.board.length];
		// Entries may be null, so the copy keeps null entries as null rather than failing.
		for (int who = 0; who < board.length; who++) {
			if (that.board[who] != null)
				board[who] = that.board[who].deepCopy();
		}
		live = that.live;
		home = that.home;
		cellScores = that.cellScores;
		lineEnds = that.lineEnds;
	}

	@Override
	public final void init(final Object resolver, final Object json) throws FactoryException {
		super.init(resolver, json);

		context = new Context2D(topology.dimensions());
		board = new IBitBoard2D[numPlayers + 1]; // board array is +1
													// (0 empty)
		for (int who = 0; who < board.length; who++) {
			board[who] = context.createBitBoard2D();
		}
		live = context.createBitBoard2D();
		home = new IBitBoard2D[numPlayers + 1];
		cellScores = new int[numPlayers + 1][topology.cellCount()];
		// One entry per grid row for each player; entry 0 is unused.
		lineEnds = new int[numPlayers + 1][topology.dimensions()[1]];

		for (final int cell : topology.liveCells()) {
			live.set(cell);
			board[0].set(cell);
		}

		final int ROWS = topology.dimensions()[1];
		final int COLS = topology.dimensions()[0];
		// Number of cells along one side of the hexagon, derived from the widest row.
		final int SIDE = (COLS + 1) / 2;
		for (final int cell : topology.liveCells()) {
			final int[] coords = topology.getCell(cell).gridPos;
			final int row = coords[1], col = coords[0];
			int left;
			int right;
			int limit;
			// Assumes a hex layout.
			if (row <= ROWS / 2) {
				// Worked example with COLS = ROWS = 9 and SIDE = 5: row 0 gives left 4, right 8,
				// limit 1, so col 4 goes to player 1 and col 8 to player 2. Row 2 gives left 2,
				// limit 2, so cols 2–3 go to player 1 and cols 7–8 to player 2.
				left = COLS - SIDE - row;
				right = COLS - 1;
				limit = row / 2 + 1;
			} else {
				// Rows below the middle start at column 0 and shrink from the right by one per
				// row.
				left = 0;
				right = left + SIDE + (ROWS - row - 1) - 1;
				limit = (ROWS - row - 1) / 2 + 1;
			}
			final int margin = Math.min(col - left, right - col);
			if (margin < limit) {
				if ((col - left) < (right - col))
					board[1].set(cell);
				else
					board[2].set(cell);
			}
			lineEnds[1][row] = topology.calcCellId(right, row);
			lineEnds[2][row] = topology.calcCellId(left, row);
			// A cell scores zero inside the player's own band and one more per column beyond it.
			// In row 2 above, player 1 gets 1 at col 4 and 5 at col 8; player 2 mirrors this from
			// the right.
			cellScores[1][cell] = Math.max(0, col - left - limit + 1);
			cellScores[2][cell] = Math.max(0, right - col - limit + 1);
		}
		// Snapshots are taken before pieces move, so home keeps the starting cells for the whole
		// game.
		home[1] = board[1].deepCopy();
		home[2] = board[2].deepCopy();
		// Starting cells are occupied, not empty.
		board[0].andNot(board[1]);
		board[0].andNot(board[2]);
	}

	@Override
	public final List<ActionInstance> generateActions() {
		// A non-empty list is returned as is, so generation runs only once per filled list.
		if (!actions.isEmpty())
			return actions;
		// Generate backward step moves.
		for (int cell = board[mover].nextSetBit(0); cell >= 0; cell = board[mover].nextSetBit(cell + 1)) {
			// A negative adjacency means there is no neighbour that way; steps go only into empty
			// cells.
			for (final int dirn : BACKWARDS[mover]) {
				final int to = topology.adjacencies()[cell][dirn];
				if (to >= 0 && board[0].get(to))
					actions.add(new Translate(cell, to));
			}
		}

		// Generate any hopping moves.
		// Clone our set of pieces and keep only those still at home.
		final IBitBoard2D hoppers = board[mover].deepCopy();
		// Only pieces still on a home cell may hop.
		hoppers.and(home[mover]);
		boolean isForward = false;
		for (int cell = hoppers.nextSetBit(0); cell >= 0; cell = hoppers.nextSetBit(cell + 1)) {
			final IBitBoard2D visited = context.createBitBoard2D(cell);
			final boolean test = addHops(visited, cell, cell);
			isForward |= test;
		}
		// The End Game option is offered only when histCount is odd and no hop found this call was
		// forward.
		if (!isForward && this.isFirstMove()) {
			actions.add(new Option(1, "End Game"));
		}
		// A pass is always added, so the list is never empty.
		actions.add(new VoluntaryPass());
		return actions;
	}

	private boolean isFirstMove() {
		return (histCount & 1) == 1 ? true : false;
	}

	/**
	 * Searches hop chains depth first: a hop jumps an occupied neighbour onto the empty cell
	 * beyond it. Each landing becomes one Translate from the original start, and the search goes
	 * on from there. The visited board stops a landing being listed twice. Returns whether any hop
	 * was forward.
	 */
	private boolean addHops(final IBitBoard2D visited, final int start, final int from) {
		boolean isForward = false;
		for (int dirn = 0; dirn < 6; dirn++) {
			final int[] ray = topology.radials()[from][dirn];
			final boolean isFwdDirn = IS_FORWARDS[mover][dirn];
			if (ray.length >= 2) {
				final int via = ray[0];
				final int to = ray[1];
				if (occupied(via) && empty(to) && !visited.get(to)) {
					actions.add(new Translate(start, to));
					visited.set(to);
					// In debug mode a hop is forward when it raises the cell score; otherwise the
					// direction table decides.
					if (debug)
						isForward |= (cellScores[mover][to] > cellScores[mover][from]);
					else
						isForward |= isFwdDirn;
					if (addHops(visited, start, to))
						isForward = true;
				}
			}
		}
		return isForward;
	}

	private boolean empty(final int cell) {
		return board[0].get(cell);
	}

	private boolean occupied(final int cell) {
		return !board[0].get(cell);
	}

	@Override
	public final void applyAction(final ActionInstance ai) {
		// -- HASH -- remove the count of consecutive passes and the player index
		hash ^= chashes[consecutivePasses];
		hash ^= phashes[mover];

		// The fourth consecutive pass ends the game and scores it.
		if (ai.isPass()) {
			consecutivePasses++;
			if (consecutivePasses >= 4)
				calcWinners();
		} else if (ai.idx() == 1) {
			consecutivePasses = 0;
			final int from = ai.fromCell(null);
			final int to = ai.toCell(null);
			// -- HASH -- Vacate the FROM position
			hash ^= hashes[mover][from];
			board[0].set(from);
			board[mover].clear(from);
			// -- HASH -- Place the TO position
			hash ^= hashes[mover][to];
			board[0].clear(to);
			board[mover].set(to);
		} else { // voluntary end
			calcWinners();
			// Mixing in phashes[0] makes the ended position hash differently from the same board
			// still in play.
			hash ^= phashes[0];
		}
		advp();

		// -- HASH -- Place the updated count of consecutive passes
		// and player index
		hash ^= phashes[mover];
		hash ^= chashes[consecutivePasses];
	}

	/**
	 * The higher total wins; equal totals set winner to -1.
	 */
	private void calcWinners() {
		final int[] scores = calcScores();
		if (scores[1] > scores[2])
			winner = 1;
		else if (scores[2] > scores[1])
			winner = 2;
		else
			winner = -1;
	}

	/**
	 * For each row, the player's piece on the row end scores directly. Otherwise the radial from
	 * that end is scanned and only the first own piece found counts. Rows with no own piece add
	 * nothing, and index 0 stays zero.
	 */
	private int[] calcScores() {
		final int[] scores = new int[numPlayers + 1];
		for (int who = 1; who <= numPlayers; who++) {
			for (int row = 0; row < topology.dimensions()[1]; row++) {
				final int start = lineEnds[who][row];
				if (!board[who].get(start)) {
					for (final int cell : topology.radials()[start][LINE_SCAN_DIRNS[who]]) {
						if (board[who].get(cell)) {
							scores[who] += cellScores[who][cell];
							break;
						}
					}
				} else
					scores[who] += cellScores[who][start];
			}
		}
		return scores;
	}

	/**
	 * The mover changes only when histCount is even, so each player acts twice in a row. A pass
	 * count of exactly one is reset at the change, so a single pass does not carry over to the
	 * other player.
	 */
	private void advp() {
		if ((histCount & 1) == 0) {
			advancePlayer();
			if (consecutivePasses == 1)
				consecutivePasses = 0;
		}
	}

	@Override
	public final List<Skin> skins() {
		final List<Skin> skins = super.skins();
		skins.add(new DiscSkin());
		return skins;
	}

	@Override
	public String stateDescription(final ViewerType viewerType, final int who) {
		final int[] scores = calcScores();
		return super.stateDescription() + "\nWhite: " + scores[1]
				+ "\nBlack: " + scores[2];
	}

	@Override
	public List<DrawableItem> drawables(final ViewerType viewerType, final int viewer, final Object resolver) {
		// Resolve the base drawables done for all games.
		final List<DrawableItem> drawables = super.drawables(resolver);
		// Slap on the draw for each cell that is occupied
		for (int who = 1; who <= numPlayers; who++) {
			for (int cell = board[who].nextSetBit(0); cell >= 0; cell = board[who].nextSetBit(cell + 1)) {
				drawables.add(new DrawableItem(cell, DiscSkin.key(who)));
			}
		}
		return drawables;
	}

	@Override
	public int[] getOwnedPieceCounts() {
		// counts[0] is the number of empty cells.
		final int[] counts = new int[board.length];
		for (int who = 0; who < board.length; who++) {
			if (board[who] != null)
				counts[who] = board[who].cardinality();
		}
		return counts;
	}

	@Override
	public final void initHashes(final int pieceDim, final int boardDim, final int playerDim) {
		final Random r = HashGenerator.classRng(this.getClass());
		hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
		phashes = HashGenerator.hashArray1D(r, playerDim);
		chashes = HashGenerator.hashArray1D(r, playerDim + 2);
	}

	// --------------------- Methods for MinimaxGame ------------------------

	@Override
	public void nullMove() {
		defaultNullMove();
	}

	@Override
	public int[] calcHeuristics() {
		// The search heuristic is the same per-player total used to pick the winner.
		final int[] score = calcScores();
		return (score);
	}

	@Override
	public boolean isStable() {
		return (true);
	}

	@Override
	public boolean isHeuristic() {
		return true;
	}
}
