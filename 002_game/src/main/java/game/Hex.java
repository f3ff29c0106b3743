package game;

import aiai.core.action.ActionInstance;
import aiai.core.action.edit.Add;
import aiai.core.action.edit.Option;
import aiai.core.action.edit.Remove;
import aiai.core.action.hashless.SwapSides;
import aiai.core.domain.game.EditableGame;
import aiai.core.domain.game.NeuralNetworkGame;
import aiai.core.domain.nn.model.DomainModel;
import aiai.core.domain.nn.model.Transformers;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.utility.json.JSONUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import world.piece.skin.GoStoneSkin;

/**
 * The game of Hex.
 */
public final class Hex extends BaseGame implements NeuralNetworkGame, EditableGame {
	/**
	 * Edge planes are shared between copies because they never change after init.
	 */
	private IBitBoard2D[] side1; // Start edges, indexed by colour; index 0 unused
	private IBitBoard2D[] side2; // End edges, indexed by colour; index 0 unused
	private IBitBoard2D[] board; // 0 = empty cells, 1 = p1 stones, 2 = p2 stones
	private Context2D context;
	private int lastCell;
	/**
	 * Colour differs from mover after a swap, which is how isSwap detects one.
	 */
	private int colour; // 1 = p1 colour, 2 = p2 colour - this is not mover, as that changes across
						// moves.

	private boolean swapAllowed;
	/**
	 * Enables the bridge-answering playouts in evaluate.
	 */
	private boolean smartPlayouts;
	private boolean twoMoves; // Double moves per turn

	@Override
	public final Hex deepCopy() {
		return new Hex(this);
	}

	public Hex() {
		super();
	}

	/**
	 * Stone planes are copied deeply because moves mutate them; context and edges are shared.
	 */
	public Hex(Hex that) {
		super(that);
		this.board = new IBitBoard2D[that.board.length];
		for (int who = 0; who < that.board.length; ++who) {
			this.board[who] = that.board[who].deepCopy();
		}
		this.lastCell = that.lastCell;
		this.colour = that.colour;
		this.swapAllowed = that.swapAllowed;
		this.smartPlayouts = that.smartPlayouts;
		this.context = that.context;
		this.side1 = that.side1;
		this.side2 = that.side2;
		this.twoMoves = that.twoMoves;
	}

	@Override
	public final void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver, json);
		context = new Context2D(topology.dimensions());
		board = new IBitBoard2D[] { context.createBitBoard2D(), context.createBitBoard2D(), context.createBitBoard2D() };
		side1 = new IBitBoard2D[3];
		side1[1] = context.createBitBoard2D();
		side1[2] = context.createBitBoard2D();
		side2 = new IBitBoard2D[3];
		side2[1] = context.createBitBoard2D();
		side2[2] = context.createBitBoard2D();
		// Plane 0 starts with every bit set, so every cell begins empty.
		board[0].flip(context);
		// Set up the edges each colour has to connect.
		final int COLS = topology.dimensions()[0];
		final int ROWS = topology.dimensions()[1];
		for (int col = 0; col < COLS; ++col) {
			// Colour 1 joins the first row to the last row; for col 0 the far edge gets cellCount
			// - 1.
			side1[1].set(col);
			side2[1].set(topology.cellCount() - 1 - col);
		}
		for (int row = 0; row < ROWS; ++row) {
			int cell = row * COLS;
			// Colour 2 joins the first column to the last; with COLS = 11, row 2 marks cell 22 and
			// cellCount - 23.
			side1[2].set(cell);
			side2[2].set(topology.cellCount() - 1 - cell);
		}
		lastCell = -1;
		colour = mover;
		swapAllowed = JSONUtilities.findBoolean(json, "swapAllowed", true);
		smartPlayouts = JSONUtilities.findBoolean(json, "smartPlayouts", true);
		twoMoves = JSONUtilities.findBoolean(json, "twoMoves", false);
	}

	// Base routine to set and clear a cell for edits. Hash is still maintained as
	// per usual whether it is an edit or real move.
	private void setCell(int colour, int cell) {
		board[colour].set(cell);
		board[0].clear(cell);
		// XOR keeps the hash reversible, so clearCell undoes this by XORing the same value.
		this.hash ^= hashes[colour][cell];
	}

	private void clearCell(int cell) {
		// XORs out the key of the player whose stone is on the cell, undoing setCell.
		for (int who = 1; who <= numPlayers; ++who) {
			if (board[who].get(cell))
				this.hash ^= hashes[who][cell];
			board[who].clear(cell);
		}
		board[0].set(cell);
	}

	@Override
	public List<? extends ActionInstance> generateEdits() {
		List<ActionInstance> edits = new ArrayList<ActionInstance>();
		for (int cell : this.topology.liveCells()) {
			if (board[0].get(cell)) {// Empty, so you could add one
				for (int col = 1; col <= numPlayers; ++col) {
					edits.add(new Add(col, cell));
				}
			} else {
				edits.add(new Remove(cell));
			}
		}
		// Add options - to swap players and set player to move
		edits.add(new Option(0, "Exchange player colours"));
		// mover ^ 3 flips between players 1 and 2.
		edits.add(new Option(1, "Set mover to " + getPlayerName(mover ^ 3)));
		return edits;
	}

	@Override
	public void applyEdit(ActionInstance edit) {
		switch (edit.idx()) {
		case 0: { // Add
			Add add = (Add) edit;
			setCell(add.who(), edit.toCell(this));
			break;
		}
		case 2: { // Remove
			clearCell(edit.fromCell(this));
			break;
		}
		case 13: { // Option
			Option option = (Option) edit;
			if (option.choice() == 0) { //Swap
				this.hash ^= phashes[0];
				colour ^= 3;
				//Not a game move so not incrementing histCount
				//So no switch needed since if it's your move, your move pre- and post-swapping is the same player
			} else { //Option for next mover
				// Removes the old colour key before flipping and adds the new one after, keeping
				// the hash equal to one built from scratch.
				this.hash ^= phashes[colour];
				colour ^= 3;
				mover ^= 3;
				this.hash ^= phashes[colour];
			}
			break;
		}
		default: {
			break;//Not expected
		}
		}
		// Any edit disables the swap rule, since the position no longer follows the opening.
		swapAllowed = false;
		resetActions();
	}

	@Override
	public final List<ActionInstance> generateActions() {
		// Actions are cached until resetActions clears them after a move or edit.
		if (!actions.isEmpty()) {
			return actions;
		}
		// Placement order follows ascending cell index, which the nth-action and NN index mappings
		// rely on.
		for (int cell = board[0].nextSetBit(0); cell >= 0; cell = board[0].nextSetBit(cell + 1)) {
			actions.add(new aiai.core.action.hashless.Add(cell));
		}
		// Swap is only offered after exactly one move, and is appended last so its index equals
		// the empty count.
		if (histCount == 1 && swapAllowed) {
			actions.add(new SwapSides(lastCell));
		}
		return actions;
	}

	@Override
	public int numActions() {
		return (histCount == 1 && swapAllowed) ? board[0].cardinality() + 1 : board[0].cardinality();
	}

	@Override
	public void applyNthAction(int n) {
		final long oldHash = this.hash;
		// Index one past the last empty cell means SwapSides.
		if (histCount == 1 && n == board[0].cardinality()) {
			// Swap Sides
			this.hash ^= phashes[0]; // special hash for SwapSides
			colour ^= 3;
		} else {
			int cell = board[0].nthSetBit(n);
			setCell(colour, cell);
			lastCell = cell;
		}
		// The winner is checked before the mover flips, so the winner is the player who just
		// moved.
		checkWinner();
		advancePlayer();
		++histCount;
		// Records which hash bits this move toggled.
		lastHashDelta = oldHash ^ this.hash;
		resetActions();
	}

	@Override
	protected void advancePlayer() {
		// In two-move mode the turn passes only after every second ply: histCount 1 keeps the
		// mover, 2 passes.
		if (twoMoves && (histCount & 1) != 0) {
			return;
		}
		lastPlayer = mover;
		hash ^= phashes[colour];
		colour ^= 3;
		mover ^= 3;
		hash ^= phashes[colour];
	}

	@Override
	public void applyActionOrIndex(int n, ActionInstance action) {
		applyNthAction(n);
	}

	@Override
	public final void applyAction(ActionInstance ai) {
		throw new UnsupportedOperationException("use applyNthAction instead");
	}

	private void checkWinner() {
		if (checkWinner(context, side1[colour], side2[colour], board[colour])) {
			winner = mover;
			hash ^= chashes[winner];
		}
	}

	// Flood fills from the start edge through the stones of the plane and reports
	// whether the end edge is reached.
	private static boolean checkWinner(Context2D context, IBitBoard2D start, IBitBoard2D end, IBitBoard2D plane) {
		// Copy first, because the fill grows the test board in place.
		IBitBoard2D test = start.deepCopy();
		// Only the player's own stones on the start edge seed the fill.
		test.and(plane);
		BitBoard2DUtils.accreteHex(context, test, plane);
		return test.intersects(end);
	}

	@Override
	public String getPlayerName(int playerId) {
		return "Player " + playerId + " (" + super.getPlayerName(isSwap() ? playerId ^ 3 : playerId)
				+ ")";
	}

	private boolean isSwap() {
		if (this.mover != this.colour) {
			return true;
		}
		return false;
	}

	@Override
	public final List<Skin> skins() {
		final List<Skin> skins = super.skins();
		skins.add(new GoStoneSkin());
		return skins;
	}

	@Override // Draw just two planes for now
	public final List<DrawableItem> drawables(Object resolver) {
		List<DrawableItem> drawables = super.drawables(resolver);
		for (int col = 1; col <= 2; ++col) {
			for (int cell = board[col].nextSetBit(0); cell >= 0; cell = board[col].nextSetBit(cell + 1)) {
				drawables.add(new DrawableItem(cell, GoStoneSkin.key(col)));
			}
		}
		return drawables;
	}

	@Override
	public int[] getOwnedPieceCounts() {
		int[] counts = new int[3];
		counts[1] = board[1].cardinality();
		counts[2] = board[2].cardinality();
		return counts;
	}

	@Override
	public final void initHashes(int pieceDim, int boardDim, int playerDim) {
		final Random r = HashGenerator.classRng(this.getClass());
		hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
		phashes = HashGenerator.hashArray1D(r, playerDim);
		chashes = HashGenerator.hashArray1D(r, playerDim + 2);
	}

	@Override
	public void nullMove() {
		advancePlayer();
		++histCount;
		resetActions();
	}

	/**
	 * Forms the play-out component of self-play MCTS, evaluating whether the current
	 * game state is a win for the mover or not. Rather than a purely random
	 * playout, an intrusion into a bridge of the opponent is answered by the
	 * opponent completing that bridge.
	 */
	@Override
	public void evaluate() {
		if (histCount != 1 && smartPlayouts) {
			IBitBoard2D empties = board[1].deepCopy();
			empties.or(board[2]);
			empties.flip(context);
			int[] all = this.topology.liveCells();
			while (!empties.isEmpty()) {
				// Starts from a random live cell and takes the next empty one, wrapping to the
				// start when nothing lies above it.
				int cell = empties.nextSetBit(all[ThreadLocalRandom.current().nextInt(all.length)]);
				if (cell == -1)cell = empties.nextSetBit(0);
				int off = ThreadLocalRandom.current().nextInt(6);
				for (int i = 0; i < 6; ++i) {
					// Rotates the six directions by a random offset so no direction is favoured.
					int d = ((i + off) < 6) ? i + off : i + off - 6;
					int fwd = this.topology.adjacencies()[cell][d];
					int left = this.topology.adjacencies()[cell][L[d]];
					int right = this.topology.adjacencies()[cell][R[d]];
					// Negative adjacency marks off-board neighbours.
					if (fwd < 0 || left < 0 || right < 0)
						continue;
					// An empty forward cell flanked by two opponent stones is a bridge; the mover
					// intrudes and the opponent at once fills the other gap, so the turn order
					// stays the same.
					if (empties.get(fwd) && board[colour ^ 3].get(left)
							&& board[colour ^ 3].get(right)) {
						board[colour].set(cell);
						board[colour ^ 3].set(fwd);
						empties.clear(cell);
						empties.clear(fwd);
						break;
					}
				}
				// Plain random placement, used only if no bridge was answered; then the turn
				// passes.
				if (empties.get(cell)) {
					board[colour].set(cell);
					empties.clear(cell);
					mover ^= 3;
					colour ^= 3;
				}
			}
			// A full Hex board always has exactly one connection, so testing the final mover's
			// colour settles the result.
			if (checkWinner(context, side1[colour], side2[colour], board[colour])) {
				winner = mover;
				hash ^= chashes[winner];
			} else {
				winner = mover ^ 3;// Pressumably not a draw
				hash ^= chashes[winner];
			}
		} else {
			super.evaluate();
		}
	}

	// Neighbour directions to the left and right of each of the six directions
	private static final int[] L;
	private static final int[] R;
	static {
		L = new int[6];
		// L[d] is d - 1 and R[d] is d + 1 modulo 6, the two neighbours of each direction.
		L[0] = 5;
		L[1] = 0;
		L[2] = 1;
		L[3] = 2;
		L[4] = 3;
		L[5] = 4;
		R = new int[6];
		R[0] = 1;
		R[1] = 2;
		R[2] = 3;
		R[3] = 4;
		R[4] = 5;
		R[5] = 0;
	}

	@Override
	public DomainModel getModel() {
		return new DomainModel() {
			@Override
			public int modelPlaneCount() {
				return 4;
			}

			@Override
			public int modelPlaneWidth() {
				return topology.dimensions()[0];
			}

			@Override
			public int modelPlaneHeight() {
				return topology.dimensions()[1];
			}

			@Override
			public int modelLabelCount() {
				// One label per cell plus one for swap.
				return topology.cellCount() + 1;// Plus one for swap sides
			}
		};
	}

	@Override
	public int[][][] getLayers() {
		return Transformers.bitPlanesToLayers(topology, mover, board);
	}

	@Override
	public int nthActionToNNIndex(int n) {
		// For actions
		if (histCount == 1 && n == board[0].cardinality()) {
			return topology.cellCount(); // Swap occupies the last index
		} else {
			return board[0].nthSetBit(n);
		}
	}

	@Override
	public int nNIndexToNthAction(int index) {
		if (histCount == 1 && index == topology.cellCount()) {
			return board[0].cardinality();
		} else {
			// Counts empty cells below the index, which is the action's position in ascending
			// order.
			return board[0].bitsBelow(index);
		}
	}

	@Override
	public boolean applyNNIndex(int index) {
		final long oldHash = this.hash;
		if (histCount == 1 && index == topology.cellCount()) {
			// Swap Sides
			this.hash ^= phashes[0]; // special hash for SwapSides
			colour ^= 3;
		} else {
			// An occupied cell is refused without changing any state.
			if (!board[0].get(index)) {
				return false; // Example of an illegal move
			}
			setCell(colour, index);
			lastCell = index;
		}
		checkWinner();
		advancePlayer();
		++histCount;
		lastHashDelta = oldHash ^ this.hash;
		resetActions();
		return true;
	}

	@Override
	public boolean isLegalNNIndex(int index) {
		if (histCount == 1 && index == topology.cellCount()) {
			return true;
		}
		if (board[0].get(index)) {
			return true;
		}
		return false;
	}
}
