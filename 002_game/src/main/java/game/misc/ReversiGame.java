/*
 * Plays Reversi on a fixed 8x8 board held as two 64-bit boards: wbits for player 1 (White) and
 * bbits for player 2, with bit row*8+col for each cell. generateActions finds legal placements by
 * shifting the mover's stones in each of eight directions through runs of enemy stones, and saves
 * each direction's result in ldirs. applyAction flips only along directions whose saved set holds
 * the placed cell, so ldirs must have been filled for the same position and mover. A player with
 * no placement gets a ForcedPass. The game ends after two passes in a row or when the board is
 * full, and the larger stone count wins.
 */
package game.misc;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.skin.Skin;
import aiai.core.utility.BitTwiddling;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.util.List;
import java.util.Map;

import world.piece.skin.GoStoneSkin;

public class ReversiGame extends BaseGame {

	private static final String ORTHOGONAL = "Orthogonal";
	private static final String DIAGONAL = "Diagonal";

	// @formatter:off
	private static final long A1 = 0x0000000000000001L;
	private static final long B1 = 0x0000000000000002L;
	private static final long C1 = 0x0000000000000004L;
	private static final long D1 = 0x0000000000000008L;
	private static final long E1 = 0x0000000000000010L;
	private static final long F1 = 0x0000000000000020L;
	private static final long G1 = 0x0000000000000040L;
	private static final long H1 = 0x0000000000000080L;
	private static final long A2 = 0x0000000000000100L;
	private static final long H2 = 0x0000000000008000L;
	private static final long A3 = 0x0000000000010000L;
	private static final long H3 = 0x0000000000800000L;
	private static final long A4 = 0x0000000001000000L;
	private static final long D4 = 0x0000000008000000L;
	private static final long E4 = 0x0000000010000000L;
	private static final long H4 = 0x0000000080000000L;
	private static final long A5 = 0x0000000100000000L;
	private static final long D5 = 0x0000000800000000L;
	private static final long E5 = 0x0000001000000000L;
	private static final long H5 = 0x0000008000000000L;
	private static final long A6 = 0x0000010000000000L;
	private static final long H6 = 0x0000800000000000L;
	private static final long A7 = 0x0001000000000000L;
	private static final long H7 = 0x0080000000000000L;
	private static final long A8 = 0x0100000000000000L;
	private static final long B8 = 0x0200000000000000L;
	private static final long C8 = 0x0400000000000000L;
	private static final long D8 = 0x0800000000000000L;
	private static final long E8 = 0x1000000000000000L;
	private static final long F8 = 0x2000000000000000L;
	private static final long G8 = 0x4000000000000000L;
	private static final long H8 = 0x8000000000000000L;

	private static final long TOP = 0xFF00000000000000L;
	private static final long BOTTOM = 0x00000000000000FFL;
	private static final long LEFT = 0x0101010101010101L;
	private static final long RIGHT = 0x8080808080808080L;
	private static final int SUP = 8;
	private static final int SDOWN = -8;
	private static final int SLEFT = -1;
	private static final int SRIGHT = 1;
	private static final int ROWS = 8;
	private static final int COLS = 8;
	// @formatter:on

	static enum Directions {
		/**
		 * Each direction carries a signed shift (positive toward H8), an edgeMask that drops cells
		 * which would wrap or leave the board when shifted that way, and oppMask, the reverse
		 * direction's edgeMask, used to walk back when flipping. E.g. E shifts by 1 after dropping
		 * the H column, so H1 cannot wrap onto A2.
		 */
		NW(0, 0x00FEFEFEFEFEFEFEL, 0x7F7F7F7F7F7F7F00L, 7),
		N(1, 0x00FFFFFFFFFFFFFFL, 0xFFFFFFFFFFFFFF00L, 8),
		NE(2, 0x007F7F7F7F7F7F7FL, 0xFEFEFEFEFEFEFE00L, 9),
		E(3, 0x7F7F7F7F7F7F7F7FL, 0xFEFEFEFEFEFEFEFEL, 1),
		SE(4, 0x7F7F7F7F7F7F7F00L, 0x00FEFEFEFEFEFEFEL, -7),
		S(5, 0xFFFFFFFFFFFFFF00L, 0x00FFFFFFFFFFFFFFL, -8),
		SW(6, 0xFEFEFEFEFEFEFE00L, 0x007F7F7F7F7F7F7FL, -9),
		W(7, 0xFEFEFEFEFEFEFEFEL, 0x7F7F7F7F7F7F7F7FL, -1);
		public final int index;
		public final int absShift;
		public final boolean shiftUp;
		public final long edgeMask;
		public final long oppMask;

		/**
		 * The signed shift is split into size and sign, so callers choose << or >>>.
		 */
		Directions(int index, long edgeMask, long oppMask, int shift) {
			this.index = index;
			this.edgeMask = edgeMask;
			this.oppMask = oppMask;
			this.absShift = shift > 0 ? shift : -shift;
			this.shiftUp = shift > 0;
		}

		/**
		 * Steps friends once onto enemies, then keeps stepping that enemy run; any step that lands
		 * on an empty cell marks it legal. E.g. White on D4 and Black on E4 and F4 with G4 empty:
		 * the first step finds E4, the loop reaches F4 and then G4, and G4 is legal. Masking
		 * before each shift stops a run crossing a board edge.
		 */
		private long legal1Dpos(long friends, long enemies, long empty) {
			long legal = 0;
			long potentialMoves = ((friends & edgeMask) << absShift) & enemies;
			while (potentialMoves != 0) {
				long tmp = (potentialMoves & edgeMask) << absShift;
				legal |= (tmp & empty);
				potentialMoves = tmp & enemies;
			}
			return legal;
		}

		/**
		 * Same walk toward A1, using >>> so that bit 63 is not copied down by sign extension.
		 */
		private long legal1Dneg(long friends, long enemies, long empty) {
			long legal = 0;
			long potentialMoves = ((friends & edgeMask) >>> absShift) & enemies;
			while (potentialMoves != 0) {
				long tmp = (potentialMoves & edgeMask) >>> absShift;
				legal |= (tmp & empty);
				potentialMoves = tmp & enemies;
			}
			return legal;
		}

		public long legal(long friends, long enemies, long empty) {
			return shiftUp ? legal1Dpos(friends, enemies, empty) : legal1Dneg(friends, enemies, empty);
		}

		// Flips walk from the placed cell back against the direction the move was found in.
		// Only wbits is updated; black is rebuilt afterwards from the combined occupancy.
		private void flipPosW(ReversiGame game, long cellFlag) {
			// Black stones in the run are ORed into wbits and stay in bbits until applyAction
			// rebuilds it. The run stops at the first non-black cell, which a legal move makes
			// white.
			long potentialMoves = ((cellFlag & oppMask) << absShift) & game.bbits;
			while (potentialMoves != 0) {
				game.wbits |= potentialMoves;
				potentialMoves = ((potentialMoves & oppMask) << absShift) & game.bbits;
			}
		}

		private void flipPosB(ReversiGame game, long cellFlag) {
			// The white run is cleared from wbits; the rebuilt bbits then takes these cells in,
			// because they are still in the combined occupancy.
			long potentialMoves = ((cellFlag & oppMask) << absShift) & game.wbits;
			while (potentialMoves != 0) {
				game.wbits &= ~potentialMoves;
				potentialMoves = ((potentialMoves & oppMask) << absShift) & game.wbits;
			}
		}

		private void flipNegW(ReversiGame game, long cellFlag) {
			long potentialMoves = ((cellFlag & oppMask) >>> absShift) & game.bbits;
			while (potentialMoves != 0) {
				game.wbits |= potentialMoves;
				potentialMoves = ((potentialMoves & oppMask) >>> absShift) & game.bbits;
			}
		}

		private void flipNegB(ReversiGame game, long cellFlag) {
			long potentialMoves = ((cellFlag & oppMask) >>> absShift) & game.wbits;
			while (potentialMoves != 0) {
				game.wbits &= ~potentialMoves;
				potentialMoves = ((potentialMoves & oppMask) >>> absShift) & game.wbits;
			}
		}

		/**
		 * A cell found by an upward shift has its run lying downward, so it walks with >>>, and
		 * the other way round.
		 */
		void flipW(ReversiGame game, long cellFlag) {
			if (shiftUp)
				flipNegW(game, cellFlag);
			else
				flipPosW(game, cellFlag);
		}

		void flipB(ReversiGame game, long cellFlag) {
			if (shiftUp)
				flipNegB(game, cellFlag);
			else
				flipPosB(game, cellFlag);
		}

		/**
		 * Must run before applyAction changes the mover.
		 */
		public void flip(ReversiGame game, long cellFlag) {
			if (game.mover() == 1) {
				flipW(game, cellFlag);
			} else {
				flipB(game, cellFlag);
			}
		}
	}

	private final static class RAdd extends Add {
		public RAdd(int cell) {
			super(cell);
		}
	}

	/**
	 * Single-bit masks by cell id; the long literal keeps ids 32..63 from being shifted as an int,
	 * which would wrap to a low bit.
	 */
	private static final long[] flagForCell = new long[64];
	static {
		for (int row = 0; row < ROWS; ++row) {
			for (int col = 0; col < COLS; ++col) {
				int cellid = row * 8 + col;
				flagForCell[cellid] = 1l << cellid;
			}
		}
	}

	long wbits;
	long bbits;
	// legal moves per direction, filled by generateActions and used when flipping
	long[] ldirs = new long[Directions.values().length];

	public ReversiGame() {
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver, json);
		// Any value but Orthogonal, including none, gives the diagonal opening; Orthogonal puts
		// each colour's two stones side by side in one row.
		String start = JSONUtilities.findString(json, "start", DIAGONAL);
		if (start.equals(ORTHOGONAL)) {
			wbits = D4 | E4;
			bbits = D5 | E5;
		} else {
			wbits = E4 | D5;
			bbits = E5 | D4;
		}
		// White, player 1, moves first.
		mover = 1;
	}

	public ReversiGame(ReversiGame target) {
		super(target);
		wbits = target.wbits;
		bbits = target.bbits;
		// Copying ldirs lets the copy apply a move generated on the original; the action list is
		// cleared so that it is rebuilt for the copy.
		System.arraycopy(target.ldirs, 0, ldirs, 0, target.ldirs.length);
		actions.clear();
		this.actionHashes = null;
	}

	@Override
	public Map<String, Object> mglDefaults() {
		Map<String, Object> defaults = super.mglDefaults();
		return defaults;
	}

	int mover() {
		return mover;
	}

	/**
	 * 1 for White, 2 for Black, 0 for empty; cellId must be 0..63.
	 */
	public int getCellAt(int cellId) {
		long flag = flagForCell[cellId];
		if ((wbits & flag) != 0)
			return 1;
		if ((bbits & flag) != 0)
			return 2;
		return 0;
	}

	@Override
	public boolean isTerminal() {
		// Play continues while at most one pass in a row has happened and some cell is empty.
		if (consecutivePasses <= 1 && ~(wbits | bbits) != 0)
			return false;

		return true;
	}

	@Override
	public int mcScore(int player) {
		if (!isTerminal())
			return 0;
		// The winner is worked out once from the stone counts and stored; -1 marks a draw, which
		// scores 0. E.g. 33 White to 31 Black makes player 1 score 1 and player 2 score -1.
		if (winner == 0) {
			int countW = BitTwiddling.countBits(wbits);
			int countB = BitTwiddling.countBits(bbits);
			if (countW > countB)
				winner = 1;
			else if (countB > countW)
				winner = 2;
			else
				winner = -1;
		}
		if (winner < 0)
			return 0;
		return player == winner ? 1 : -1;
	}

	@Override
	public String stateDescription() {
		int countW = BitTwiddling.countBits(wbits);
		int countB = BitTwiddling.countBits(bbits);
		if (isTerminal()) {
			StringBuilder sb = new StringBuilder();
			sb.append(countW).append(" vs ").append(countB);
			if (countB == countW)
				sb.append(" draw");
			else if (countB > countW)
				sb.append(" Black won");
			else
				sb.append(" White won");
			return sb.toString();
		}
		// Each side's own count is shown first.
		return mover == 1 ? "White (" + countW + "-" + countB + ") to move" : "Black (" + countB + "-" + countW + ") to move";
	}

	@Override
	public List<ActionInstance> generateActions() {
		if (actions.size() > 0)
			return actions;

		long friends = mover == 1 ? wbits : bbits;
		long enemies = mover == 1 ? bbits : wbits;
		long combined = wbits | bbits;
		long empty = ~combined;
		long legal = 0;
		for (Directions d : Directions.values()) {
			// Kept per direction because applyAction flips only where the placed cell appears.
			ldirs[d.index] = d.legal(friends, enemies, empty);
			legal |= ldirs[d.index];
		}
		// Actions come out in cell id order, A1 first.
		for (int i = 0; i < 64; ++i) {
			if ((legal & flagForCell[i]) == 0)
				continue;
			ActionInstance ai = new RAdd(i);
			actions.add(ai);
		}
		if (actions.size() == 0)
			actions.add(new ForcedPass());
		return actions;
	}

	@Override
	public void applyAction(ActionInstance rawAi) {
		if (!rawAi.isPass()) {
			consecutivePasses = 0;
			Add add = (Add) rawAi;
			int cell = add.cell();
			long cellFlag = flagForCell[cell];
			// Flips only recolour occupied cells, so the occupancy taken here still holds
			// afterwards, and combined ^ wbits is exactly the black stones for either mover.
			long combined = wbits | bbits;
			for (Directions d : Directions.values()) {
				if ((cellFlag & ldirs[d.index]) == 0)
					continue;
				d.flip(this, cellFlag);
			}
			bbits = combined ^ wbits;
			// Added after the rebuild; setting it in wbits earlier would leave the new cell out of
			// combined ^ wbits, and setting it in bbits earlier would be lost when bbits is
			// overwritten.
			if (mover == 1)
				wbits |= cellFlag;
			else
				bbits |= cellFlag;
		} else {
			// Two passes in a row end the game in isTerminal; any placement resets the count.
			++consecutivePasses;
		}
		// Swaps 1 and 2.
		mover = mover ^ 3;
	}

	@Override
	public int numActions() {
		// Builds the list, and ldirs, for this position before counting.
		generateActions();
		return actions.size();
	}

	@Override
	public ReversiGame deepCopy() {
		return new ReversiGame(this);
	}

	@Override
	public List<Skin> skins() {
		List<Skin> skins = super.skins();
		skins.add(new GoStoneSkin());
		return skins;
	}

	@Override
	public List<DrawableItem> drawables(Object resolver) {
		List<DrawableItem> results = super.drawables(resolver);
		for (int cell : topology.liveCells()) {
			int owner = getCellAt(cell);
			if (owner == 0) continue;
			results.add(new DrawableItem(cell, GoStoneSkin.class.getSimpleName() + '#' + owner));
		}
		return results;
	}
	
	@Override public int[] getOwnedPieceCounts() {
		int[] count = new int[numPlayers+1];
		for (int cell : topology.liveCells()) {
			int owner = getCellAt(cell);
			if (owner == 0) continue;
			count[owner]++;
		}
		return count;
	}

	@Override public long hash() {
		// Computed from both boards and the mover on every call rather than kept incrementally;
		// the two colours use offsets 0 and 8 into the same key table.
		return HashGenerator.bitboardHash(hashes, wbits, 0) ^ HashGenerator.bitboardHash(hashes, bbits, 8) 
				^ phashes[mover];
	}

	@Override public void initHashes() { initHashes(16, 256, numPlayers+1); }

	@Override
	public void nullMove() {
		// Swaps the mover without counting a pass.
		mover = mover ^ 3;
		++histCount;
		actions.clear();
		this.actionHashes = null;
	}
}
