/*
 * Implements a two-player stacking game on a grid in which every live cell starts with a single
 * piece, and players move height-1 pieces over exactly two units of stack height. Per-player
 * bitboards record ownership, and a shared heights array records stack sizes. add and remove keep
 * both of these and the XOR hash in step. generateActions caches its list until applyNthAction
 * resets it. applyNthAction applies a move, counts the turn and scores the game when the turn cap
 * is reached.
 */
package game.kuhnekath.peak;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Translate;
import aiai.core.domain.Controller;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;
import game.GameDrawer;
import game.StrictController;

import java.util.EnumSet;
import java.util.List;
import java.util.Random;

public final class PeakGame extends BaseGame {

	private Context2D context;
	/**
	 * Indexed by player, with slot 0 allocated too; who() reports 1 or 2 from whichever board has
	 * the cell's bit, and 0 when neither does.
	 */
	private IBitBoard2D[] board;
	private int[] heights;
	/**
	 * Consecutive passes per player, reset only when that same player makes a move.
	 */
	private int[] passes;
	/**
	 * Hash keys by [owner][height][cell]; initHashes gives the height dimension 37 entries,
	 * covering heights 0 to 36.
	 */
	private long[][][] hhashes;
	private long[] passHashes;
	private long[][] winHashes;

	public PeakGame() {
	}

	@Override
	public final PeakGame deepCopy() {
		return new PeakGame(this);
	}

	/**
	 * Boards, heights and passes are copied so the two games can diverge; context and the key
	 * tables are shared, and in this class the key tables are assigned only in initHashes.
	 */
	public PeakGame(PeakGame that) {
		super(that);
		this.context = that.context;
		board = new IBitBoard2D[that.board.length];
		for (int who=0; who<board.length; who++) {
			if (that.board[who]!=null) {
				board[who] = that.board[who].deepCopy();
			}
		}
		heights = that.heights.clone();
		passes = that.passes.clone();
		hhashes = that.hhashes;
		passHashes = that.passHashes;
		winHashes = that.winHashes;
	}

	@Override
	public final void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver, json);

		context = new Context2D(topology.dimensions());
		board = new IBitBoard2D[numPlayers+1];
		for (int who= 0; who<board.length; who++) {
			board[who] = context.createBitBoard2D();
		}
		heights = new int[topology.cellCount()];
		passes = new int[numPlayers+1];

		for (int cell : topology.liveCells()) {
			int[] coords = topology.getCell(cell).gridPos;
			int col = coords[0], row = coords[1];
			// Player 2 when the row's parity equals bit 1 of the column, so ownership alternates
			// in pairs of columns and flips each row: row 0 gives columns 0-1 to player 2 and 2-3
			// to player 1, and row 1 the reverse.
			int who = (row & 1) == ((col >> 1) & 1) ? 2 : 1;
			add(who, cell, 1);
		}
	}

	private int who(int cell) {
		if (board[1].get(cell)) return 1;
		if (board[2].get(cell)) return 2;
		return 0;
	}

	private void add(int who, int cell, int ht) {
		board[who].set(cell);
		heights[cell] = ht;
		hash ^= hhashes[who][ht][cell];
	}

	private void remove(int cell) {
		// Must run while heights still holds the stack size, because the same key that add folded
		// in has to be XORed back out.
		int oldHt = heights[cell];
		int who = who(cell);
		hash ^= hhashes[who][oldHt][cell];
		board[who].clear(cell);
		heights[cell] = 0;
	}

	@Override
	public final List<ActionInstance> generateActions() {
		if (!actions.isEmpty()) return actions;
		// Only the mover's height-1 pieces move. Along each ray, count is the total height
		// strictly between the start and the current cell, and each cell reached while it is
		// exactly 2 becomes a target; e.g. heights 1,1,2 give one move onto the 2-stack, then the
		// sum 4 stops the scan.
		for (int cell=board[mover].nextSetBit(0); cell >= 0; cell=board[mover].nextSetBit(cell + 1)) {
			if (heights[cell] != 1) continue;
			for (int[] ray : topology.radials()[cell]) {
				int count = 0;
				for (int to : ray) {
					if (count == 2) actions.add(new Translate(cell, to));
					count += heights[to];
					if (count > 2) break;
				}
			}
		}
		// A pass is offered only when no move exists, so passing is never optional.
		if (actions.isEmpty()) actions.add(new ForcedPass());
		return actions;
	}

	@Override
	public final void applyAction(ActionInstance a) {
		if (a.isPass()) {
			// The game is scored once the mover passes on two of its own turns without moving in
			// between.
			int newPasses = passes[mover] + 1;
			setPasses(newPasses);
			if (newPasses >= 2) calcWinners();
		} else {
			setPasses(0);
			int from = a.fromCell(this);
			int to = a.toCell(this);
			// Read before remove(to) zeroes it; whatever its owner, the stack at to is replaced by
			// a mover-owned stack one taller.
			int newHt = heights[to] + 1;
			remove(from);
			remove(to);
			add(mover, to, newHt);
		}

		// Swaps the side-to-move key: the old mover's key goes out, and the new mover's key comes
		// in after advancePlayer.
		hash ^= phashes[mover];
		advancePlayer();
		hash ^= phashes[mover];
	}

	private void setPasses(int newVal) {
		if (newVal > 0) hash ^= passHashes[histCount];
		passes[mover] = newVal;
	}

	@Override
	public void applyNthAction(int n)
	{
		long oldHash = hash;
		generateActions();
		ActionInstance a = actions.get(n);
		applyAction(a);
		histCount++;

		// limit on number of turns
		if (histCount >= 71 && winner == 0) {
			calcWinners();
		}

		// Delta over the whole turn: move, pass, side-to-move and any result keys.
		lastHashDelta = oldHash ^ hash;
		// Clears the cached list so the next generateActions rebuilds it for the new mover.
		resetActions();
	}

	@Override
	public void applyActionOrIndex(int n, ActionInstance ai) {
		applyNthAction(n);
	}

	private void calcWinners() {
		int[] s = calcScores();
		if (s[1] > s[2]) {
			// Each outcome XORs a key chosen by result and histCount; a draw stores winner -1 but
			// uses key row 0.
			winner = 1;
			hash ^= winHashes[winner][histCount];
		} else if (s[2] > s[1]) {
			winner = 2;
			hash ^= winHashes[winner][histCount];
		} else {
			winner = -1;	// draw
			hash ^= winHashes[0][histCount];
		}
	}

	private int[] calcScores() {
		int[] s = new int[numPlayers+1];
		for (int who=1; who<=numPlayers; who++) {
			for (int cell=board[who].nextSetBit(0); cell >= 0; cell=board[who].nextSetBit(cell + 1)) {
				// Single pieces score nothing and taller stacks add their full height, so stacks
				// of 3 and 1 give 3.
				if (heights[cell] <= 1) continue;
				s[who] += heights[cell];
			}
		}
		return s;
	}

	@Override
	public final List<Skin> skins() {
		List<Skin> skins = super.skins();
		skins.add(new SquareCounterSkin());
		return skins;
	}

	@Override
	public String getPlayerName(int who) {
		return who == 1 ? "White" : "Blue";
	}

	@Override
	public String stateDescription(ViewerType viewerType, int who) {
		int[] s = calcScores();
		return
				super.stateDescription() + "\n"
				+ getPlayerName(1) + ": " + s[1] + "\n"
				+ getPlayerName(2) + ": " + s[2]
				;
	}

	@Override
	public Drawer getDrawer(int width, int height, EnumSet<DisplayFlag> displayFlags) {
		return new GameDrawer(this, width, height, displayFlags);
	}

	@Override
	public Controller getController(int width, int height) {
		return new StrictController(this, width, height);
	}

	@Override
	public List<DrawableItem> drawables(ViewerType viewerType, int viewer, Object resolver) {
		List<DrawableItem> drawables = super.drawables(resolver);

		for (int who=1; who <= numPlayers; who++) {
			for (int cell=board[who].nextSetBit(0); cell>=0; cell=board[who].nextSetBit(cell + 1)) {
				// Key takes height first, then owner, matching SquareCounterSkin.key.
				drawables.add(new DrawableItem(cell, SquareCounterSkin.key(heights[cell], who)));
			}
		}
		return drawables;
	}

	@Override
	public int[] getOwnedPieceCounts() {
		int[] counts = new int[board.length];
		for (int who = 0; who < board.length; who++) {
			if (board[who] != null) {
				counts[who] = board[who].cardinality();
			}
		}
		return counts;
	}

	@Override
	public final void initHashes(int pieceDim, int boardDim, int playerDim) {
		Random r = HashGenerator.classRng(getClass());
		hhashes = HashGenerator.hashArray3D(r, pieceDim, 37, boardDim);
		// Pass and win keys have 100 entries indexed by histCount, and the 71-turn cap in
		// applyNthAction keeps that index below 100.
		passHashes = HashGenerator.hashArray1D(r, 100);
		winHashes = HashGenerator.hashArray2D(r, pieceDim, 100);
		hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
		phashes = HashGenerator.hashArray1D(r, playerDim);
		chashes = HashGenerator.hashArray1D(r, playerDim + 2);
	}

	@Override
	public void nullMove() {
		defaultNullMove();
	}
}
