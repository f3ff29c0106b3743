/*
 * Plays a two-phase connection game on four bit boards, indexed by constant: 0 holds the empty
 * cells, DIVIDE and UNIFY hold each role's stones, and NEUTRAL holds the dropped stones. Before
 * roles exist, player 1 keeps dropping neutral stones until passing, and then player 2 picks a
 * role through one of two options. After that, each move fills one empty cell with the mover's
 * role stone, and checkWinner tests whether the neutral stones are connected. Moves are applied
 * only by index through applyNthAction, which keeps the XOR hash, history count and cached actions
 * in step, while evaluate plays on randomly, first splitting bridges through fixBridges.
 */
package game.st.ulink;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.Option;
import aiai.core.action.hashless.VoluntaryPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/** Implementation of "Unify".
 *
 * Drop neutral stones, then select your role (unify the neutral stones with black
 * bridges, or divide them with white) or pass.
 *
 */
public final class Unify extends BaseGame {

	/**
	 * Role constants double as board indices and, in unifyPlayer, dividePlayer and the pre-role
	 * checks on mover, as player numbers 1 and 2; NEUTRAL is only a board index.
	 */
	private static final int DIVIDE = 1;
	private static final int UNIFY = 2;
	private static final int NEUTRAL = 3;

	/**
	 * Each live cell sits on one of the four boards, and a move moves a cell off board 0 onto
	 * another.
	 */
	private IBitBoard2D[] board;

	private Context2D context;

	/**
	 * Maps a player number to a role constant, with index 0 unused; it stays null until a role is
	 * picked, and it is shared by reference between copies because it is only ever replaced, never
	 * written into.
	 */
	private int[] whoRole;
	/**
	 * False during the neutral-drop phase; it selects which branch applyNthAction, generateActions
	 * and numActions take.
	 */
	private boolean roleSelected;

	@SuppressWarnings("javadoc")
	public Unify() {}

	@Override
	public final Unify deepCopy() {
		return new Unify(this);
	}

	public Unify(final Unify that) {
		super(that);
		this.board = new IBitBoard2D[that.board.length];
		for (int who = 0; who < that.board.length; ++who) {
			this.board[who] = that.board[who].deepCopy();
		}
		// Only the boards are copied deeply, since moves mutate them; context and whoRole are
		// shared.
		this.whoRole = that.whoRole;
		this.context = that.context;
		this.roleSelected = that.roleSelected;
	}

	@Override
	public final void init(final Object resolver, final Object json) throws FactoryException {
		super.init(resolver, json);
		this.context = new Context2D(this.topology.dimensions());
		// board[0] starts with every live cell and the other boards start empty.
		this.board = new IBitBoard2D[] { this.context.createBitBoard2D(), this.context.createBitBoard2D(),
				this.context.createBitBoard2D(), this.context.createBitBoard2D() };
		for (final int cell : this.topology.liveCells()) {
			this.board[0].set(cell);
		}
	}

	@Override
	protected void advancePlayer() {
		this.lastPlayer = this.mover;
		// mover ^= 3 swaps 1 and 2, and the player hash term is swapped out and back in around it.
		this.hash ^= this.phashes[this.mover];
		this.mover ^= 3;
		this.hash ^= this.phashes[this.mover];

	}

	/**
	 * Callers must pass a cell currently on board[0]; the piece's hash term is added here.
	 */
	private void setCell(final int what, final int cell) {
		this.board[what].set(cell);
		this.board[0].clear(cell);
		this.hash ^= this.hashes[what][cell];
	}

	@Override
	public final List<ActionInstance> generateActions() {
		// The cached list is reused until resetActions empties it after a move.
		if (!this.actions.isEmpty()) {
			return this.actions;
		} else if (this.roleSelected || this.mover != 2) {
			for (int cell = this.board[0].nextSetBit(0); cell >= 0; cell = this.board[0]
					.nextSetBit(cell + 1)) {
				this.actions.add(new Add(cell));
			}
			// The pass is appended last, so its index equals the empty-cell count, which callers
			// reach as numActions() - 1.
			if (!this.roleSelected && this.canPass()) {
				this.actions.add(new VoluntaryPass());
			}
		} else {
			// Index 0 gives player 2 the UNIFY role and index 1 the DIVIDE role, as applied in
			// applyNthAction.
			this.actions.add(new Option(DIVIDE, "Choose Black (Unify)"));
			this.actions.add(new Option(UNIFY, "Choose White (Divide)"));
		}
		return this.actions;

	}

	/**
	 * histCount counts applied actions, so no pass exists for the first two actions, forcing at
	 * least two neutral stones; after two drops histCount is 2 and the pass appears.
	 */
	private boolean canPass() {

		if (this.histCount <= 1) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public int numActions() {
		// Before roles, player 1 has every empty cell plus the pass, and player 2 has the two
		// options.
		if (!this.roleSelected && this.canPass())
			return (this.mover == DIVIDE ? this.board[0].cardinality() + 1 : 2);
		return this.board[0].cardinality();

	}

	@Override
	public void applyNthAction(final int n) {
		// oldHash lets lastHashDelta record the XOR of every change made below.
		final long oldHash = this.hash;
		// In play, index n picks the nth empty cell for the mover's role, and the win is checked
		// before the turn passes.
		if (this.roleSelected) {
			final int cell = this.board[0].nthSetBit(n);
			this.setCell(this.whoRole[this.mover], cell);
			this.checkWinner();
			this.advancePlayer();

		} else if (this.mover == DIVIDE && n < this.board[0].cardinality()) {
			final int cell = this.board[0].nthSetBit(n);
			this.setCell(NEUTRAL, cell);
		} else if (this.mover == DIVIDE) {
			this.advancePlayer();
		} else if (n == 0) {
			this.roleSelected = true;
			this.whoRole = new int[] { 0, DIVIDE, UNIFY };
			this.hash ^= this.chashes[0];
			this.checkWinner();
			this.advancePlayer();
		} else if (n == 1) {
			this.roleSelected = true;
			this.whoRole = new int[] { 0, UNIFY, DIVIDE };
			this.hash ^= this.chashes[1];
			this.checkWinner();
		} 
		this.histCount++;
		this.lastHashDelta = oldHash ^ this.hash;
		this.resetActions();

	}

	/**
	 * The action object is ignored; only the index matters.
	 */
	@Override
	public void applyActionOrIndex(final int n, ActionInstance action){
		applyNthAction(n);
	}

	@Override
	public final void applyAction(final ActionInstance ai) {
		throw new UnsupportedOperationException("use applyNthAction instead");
	}

	/**
	 * Both tests grow an island from the first neutral stone with accreteHex. If growing through
	 * unify and neutral stones alone reaches every neutral stone, the unify player wins. If even
	 * adding every empty cell leaves some neutral stone unreached, the divide player wins. A win
	 * adds chashes[winner + 1], which is 2 or 3.
	 */
	private void checkWinner() {

		IBitBoard2D island = this.context.createBitBoard2D(this.board[NEUTRAL].nextSetBit(0));
		IBitBoard2D world = this.board[UNIFY].deepCopy();
		world.or(this.board[NEUTRAL]);
		BitBoard2DUtils.accreteHex(this.context, island, world);
		if (island.contains(this.board[NEUTRAL])) {
			this.winner = this.unifyPlayer();
			this.hash ^= this.chashes[this.winner + 1];
		}

		island = this.context.createBitBoard2D(this.board[NEUTRAL].nextSetBit(0));
		world = this.board[UNIFY].deepCopy();
		world.or(this.board[0]);
		world.or(this.board[NEUTRAL]);
		BitBoard2DUtils.accreteHex(this.context, island, world);
		if (!island.contains(this.board[NEUTRAL])) {
			this.winner = this.dividePlayer();
			this.hash ^= this.chashes[this.winner + 1];
		}

	}

	private int unifyPlayer() {
		// whoRole[DIVIDE] is player 1's role: if it is UNIFY, player 1 (numerically DIVIDE)
		// unifies, otherwise player 2 does.
		return (this.whoRole[DIVIDE] == UNIFY ? DIVIDE : UNIFY);
	}

	private int dividePlayer() {
		// Returns player 1 if player 1's role is DIVIDE, otherwise player 2.
		return (this.whoRole[DIVIDE] == DIVIDE ? DIVIDE : UNIFY);
	}

	@Override
	public String getPlayerName(final int who) {
		if (this.roleSelected) {
			return "Player " + who + (this.whoRole[who] == UNIFY ? "/Unify/Black" : "/Divide/White");
		} else {
			return "Player " + who;
		}
	}

	@Override
	public final List<Skin> skins() {
		final List<Skin> skins = super.skins();
		skins.add(new GoStoneSkin());
		return skins;
	}

	@Override
	public final List<DrawableItem> drawables(final Object resolver) {
		final List<DrawableItem> drawables = super.drawables(resolver);
		for (int who = 1; who < this.board.length; ++who) {
			for (int cell = this.board[who].nextSetBit(0); cell >= 0; cell = this.board[who]
					.nextSetBit(cell + 1)) {
				// Neutral stones use skin key 0, and role stones use their board index, 1 or 2.
				drawables.add(new DrawableItem(cell, GoStoneSkin.key(who == NEUTRAL ? 0 : who)));
			}
		}

		return drawables;
	}

	@Override
	public int[] getOwnedPieceCounts() {
		// Counts are by board (neutral, then the DIVIDE and UNIFY boards), not by player number.
		return new int[] { this.board[NEUTRAL].cardinality(), this.board[DIVIDE].cardinality(),
				this.board[UNIFY].cardinality() };
	}

	@Override
	public final void initHashes(final int pieceDim, final int boardDim, final int playerDim) {
		final Random r = HashGenerator.classRng(this.getClass());
		this.hashes = HashGenerator.hashArray2D(r, pieceDim + 1, boardDim);
		this.phashes = HashGenerator.hashArray1D(r, playerDim);
		// Entries 0 and 1 mark the two role choices, and winner + 1 marks winners 1 and 2.
		this.chashes = HashGenerator.hashArray1D(r, playerDim + 2);
	}

	@Override
	public void nullMove() {
		this.advancePlayer();
		this.histCount++;
		this.resetActions();

	}

	/**
	 * Playout helper run after roles are chosen. Each empty cell is visited in random order, with
	 * the directions tried from a random start. If the forward neighbour is empty and both side
	 * neighbours hold neutral stones, the cell goes to UNIFY and the forward cell to DIVIDE. The
	 * boards change directly, without the hash.
	 */
	private void fixBridges() {

		// test is a snapshot, so the permutation indexes stay fixed while board[0] shrinks; the
		// get check below skips cells already taken.
		final IBitBoard2D test = this.board[0].deepCopy();

		for (final int n : FastMaths.randomPermutation(ThreadLocalRandom.current(), test.cardinality())) {
			final int cell = test.nthSetBit(n);

			if (this.board[0].get(cell)) {
				// off rotates the six directions: with off 4, i runs through d = 4, 5, 0, 1, 2, 3.
				final int off = ThreadLocalRandom.current().nextInt(6);

				for (int i = 0; i < 6; ++i) {
					final int d = (i + off < 6) ? i + off : i + off - 6;

					final int[] adj = this.topology.adjacencies()[cell];
					final int fwd = adj[d];
					// L and R give the directions either side of d, so d 0 has sides 5 and 1;
					// negative neighbours are rejected below.
					final int left = adj[L[d]];
					final int right = adj[R[d]];
					if (fwd >= 0 && this.board[0].get(fwd) && left >= 0 && this.board[NEUTRAL].get(left)
							&& right >= 0 && this.board[NEUTRAL].get(right)) {
						this.board[UNIFY].set(cell);
						this.board[0].clear(cell);
						this.board[DIVIDE].set(fwd);
						this.board[0].clear(fwd);
						break;
					}
				}
			}
		}

	}

	@Override
	public void evaluate() {

		// Random pre-role moves include drops, passes once allowed, and both options, and they
		// continue until a role is set; isTimeToPass forces the pass at the last index.
		if (!this.roleSelected) {
			while (!this.roleSelected) {
				if (this.isTimeToPass()) {
					this.applyNthAction(this.numActions() - 1);
				} else {
					this.applyNthAction(ThreadLocalRandom.current().nextInt(this.numActions()));
				}
			}

			// Bridges between neutral stones are split first, and the neutral stones may then
			// already decide the game.
			this.fixBridges();

			this.checkWinner();

		}

		// Each round either answers a bridge with two stones, keeping the turn, or gives the mover
		// the single cell and passes the turn; the loop ends only when checkWinner sets a winner.
		while (this.winner == 0) {

			// choose a random empty cell
			final int cell = this.board[0]
					.nthSetBit(ThreadLocalRandom.current().nextInt(this.board[0].cardinality()));

			// Unify mover: if the forward cell is empty and each side is off the board or a divide
			// stone, unify takes the cell and divide takes the forward cell.
			if (this.whoRole[this.mover] == UNIFY) {
				final IBitBoard2D enemies = this.board[DIVIDE].deepCopy();
				final int off = ThreadLocalRandom.current().nextInt(6);

				for (int i = 0; i < 6; ++i) {
					final int d = (i + off < 6) ? i + off : i + off - 6;

					final int fwd = this.topology.adjacencies()[cell][d];
					final int left = this.topology.adjacencies()[cell][L[d]];
					final int right = this.topology.adjacencies()[cell][R[d]];

					if (fwd >= 0 && this.board[0].get(fwd) && (left < 0 || enemies.get(left))
							&& (right < 0 || enemies.get(right))) {
						this.board[UNIFY].set(cell);
						this.board[0].clear(cell);
						this.board[DIVIDE].set(fwd);
						this.board[0].clear(fwd);
						break;
					}
				}
			} else {
				// Divide mover: the sides must be unify or neutral stones on the board, and the
				// edge does not count; divide then takes the cell and unify takes the forward
				// cell.
				final IBitBoard2D enemies = this.board[UNIFY].deepCopy();
				enemies.or(this.board[NEUTRAL]);
				final int off = ThreadLocalRandom.current().nextInt(6);

				for (int i = 0; i < 6; ++i) {
					final int d = (i + off < 6) ? i + off : i + off - 6;

					final int fwd = this.topology.adjacencies()[cell][d];
					final int left = this.topology.adjacencies()[cell][L[d]];
					final int right = this.topology.adjacencies()[cell][R[d]];

					if (fwd >= 0 && this.board[0].get(fwd) && left >= 0 && enemies.get(left) && right >= 0
							&& enemies.get(right)) {
						this.board[DIVIDE].set(cell);
						this.board[0].clear(cell);
						this.board[UNIFY].set(fwd);
						this.board[0].clear(fwd);
						break;
					}
				}

			}

			// if no bridge was played, the mover takes the cell.
			if (this.board[0].get(cell)) {
				this.board[this.whoRole[this.mover]].set(cell);
				this.board[0].clear(cell);
				this.advancePlayer();
			}

			this.checkWinner();

		}
	}

	/**
	 * L[d] is (d + 5) mod 6 and R[d] is (d + 1) mod 6.
	 */
	private static final int[] L = new int[] { 5, 0, 1, 2, 3, 4 };
	private static final int[] R = new int[] { 1, 2, 3, 4, 5, 0 };

	@Override
	public int[] recommendedMoveOrder(final int searchPlayer, final int maxDepth, final int currentDepth,
			final int numVisits) {

		// Once isTimeToPass holds, search sees only the pass at the last index.
		if (this.isTimeToPass())
			return new int[] { this.numActions() - 1 };

		final int[] order = super.recommendedMoveOrder(searchPlayer, maxDepth, currentDepth, numVisits);

		// Under debug, player 1's drops are filtered to cells with six neighbours, and an index
		// whose cell is -1 is kept; if nothing passes the filter, the full order is returned.
		if (!this.roleSelected && this.mover == DIVIDE && debug) {

			int pos = 0;
			final int[] results = new int[order.length];

			for (int idx = 0; idx < order.length; ++idx) {
				final int n = order[idx];
				final int cell = this.board[0].nthSetBit(n);

				if (cell == -1 || this.topology.neighbours()[cell].length == 6) {
					results[pos++] = n;
				}
			}

			if (pos > 0) {
				return Arrays.copyOf(results, pos);
			}

			return order;

		}

		return order;

	}

	private boolean isTimeToPass() {
		// Player 1 must pass once histCount reaches the board's first dimension, for example after
		// nine actions when that dimension is 9.
		if (!this.roleSelected && this.mover == DIVIDE && this.histCount >= this.topology.dimensions()[0]) {

			return true;
		}
		return false;
	}
}
