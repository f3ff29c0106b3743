/*
 * Runs a two-player stone game in three phases: player 1 builds an offer of red and black stones
 * and then passes, player 2 picks a colour, and then each side adds stones on empty cells where
 * the net influence favours the other colour. addPiece keeps the board planes, the influence array
 * and the hash in step. applyAction drives the phase changes, and generateActions caches its list
 * in the inherited actions field. Two passes in a row end play, and calcWinner compares each
 * colour's connected groups, largest first.
 */
package game.brady.interleave;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Option;
import aiai.core.action.hashless.VoluntaryPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.ArrayUtils;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class InterleaveGame extends BaseGame {
	/**
	 * Colour indices double as board plane indices. COL_SIGNS gives red +1 and black -1, so each
	 * cell's influence is one signed sum, and colour ^ 3 swaps 1 and 2.
	 */
	private static final int C_RED = 1, C_BLACK = 2;
	private static final int[] COL_SIGNS = new int[] { 0, 1, -1 };
	private static final int T_PIE = 0, T_CHOOSE = 1, T_PLAY_OR_PASS = 2;

	private Context2D context;
	/**
	 * board[0] marks empty live cells, and board[1] and board[2] hold the red and black stones.
	 */
	private IBitBoard2D[] board;
	private int[] influence;
	/**
	 * In the play phase, colour is the current mover's colour and flips with every pass;
	 * blackPlayer, redPlayer and getPlayerName read mover == colour.
	 */
	private int moveType, colour;
	private long[] mhashes;
	private boolean showInfluence;

	public InterleaveGame() {
	}

	@Override
	public final InterleaveGame deepCopy() {
		return new InterleaveGame(this);
	}

	public InterleaveGame(InterleaveGame that) {
		super(that);
		this.context = that.context;
		board = new IBitBoard2D[that.board.length];
		for (int i = 0; i < board.length; ++i)
			if (that.board[i] != null)
				this.board[i] = that.board[i].deepCopy();
		influence = that.influence.clone();
		moveType = that.moveType;
		colour = that.colour;
		showInfluence = that.showInfluence;
		mhashes = that.mhashes;
	}

	@Override
	public final void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver, json);
		
		context = new Context2D(topology.dimensions());
		board = new IBitBoard2D[numPlayers+1];
		for (int i = 0; i < board.length; ++i)
			board[i] = context.createBitBoard2D();
		for (int cell : topology.liveCells())
			board[0].set(cell);
		influence = new int[topology.cellCount()];
		showInfluence = JSONUtilities.findBoolean(json, "showInfluence", false);
		
		moveType = T_PIE;
	}

	@Override
	public final List<ActionInstance> generateActions() {
		if (!actions.isEmpty())
			return actions;
		
		switch (moveType) {
		case T_PIE:
			// The first offer can only be a black stone; after that either colour may be added
			// on any empty cell.
			if (histCount == 0) {
				for (int cell : topology.liveCells())
					actions.add(new Add(C_BLACK, cell));
			} else {
				for (int cell : topology.liveCells())
					if (board[0].get(cell))
						for (int col = 1; col <= numPlayers; ++col)
							actions.add(new Add(col, cell));
			}
			actions.add(new VoluntaryPass());
			break;
		case T_CHOOSE:
			actions.add(new Option(C_RED, "Play Red"));
			actions.add(new Option(C_BLACK, "Play Black"));
			break;
		case T_PLAY_OR_PASS:
			// Red (+1) may only play where influence is negative and black (-1) only where it is
			// positive, so a cell at zero is open to neither; influence -2 lets red play there.
			for (int cell = board[0].nextSetBit(0); cell >= 0; cell = board[0].nextSetBit(cell+1))
				if (influence[cell] * COL_SIGNS[colour] < 0)
					actions.add(new Add(colour, cell));
			actions.add(new VoluntaryPass());
			break;
		}
		
		return actions;
	}

	@Override
	public final void applyAction(ActionInstance ai) {
		// Mover and phase keys are XORed out before the switch and back in after it, so the hash
		// follows any change to mover or moveType made inside.
		hash ^= phashes[mover];
		hash ^= mhashes[moveType];
		
		switch (moveType) {
		case T_PIE:
			if (ai.isPass()) {
				advancePlayer();
				moveType = T_CHOOSE;
			} else {
				Add add = (Add) ai;
				addPiece(add.colour, add.cell());
			}
			break;
		case T_CHOOSE:
			Option option = (Option) ai;
			colour = option.choice();
			if (colour != mover)
				hash ^= phashes[0];
			moveType = T_PLAY_OR_PASS;
			// Black always moves first in play: choosing Red passes the turn to the other player
			// and sets colour to black, while choosing Black leaves the chooser to move.
			if (colour != C_BLACK) {
				advancePlayer();
				colour ^= 3;
			}
			break;
		case T_PLAY_OR_PASS:
			hash ^= chashes[consecutivePasses];
			// Within this method only a pass calls advancePlayer, so a placement keeps the same
			// mover. The pass counter's key is swapped out before the update and back in after it.
			if (ai.isPass()) {
				if (++consecutivePasses >= 2)
					calcWinner();
				advancePlayer();
				colour ^= 3;
			} else {
				consecutivePasses = 0;
				Add add = (Add) ai;
				addPiece(add.colour, add.cell());
			}
			hash ^= chashes[consecutivePasses];
			break;
		}
		
		hash ^= mhashes[moveType];
		hash ^= phashes[mover];
	}

	/**
	 * Group sizes are compared largest first; for example, red [5,2] beats black [5,1] at the
	 * second entry. If one list is a prefix of the other, the colour with more groups wins, and a
	 * full tie goes to red.
	 */
	private void calcWinner() {
		int[][] scores = calcScores();
		for (int i = 0; i < scores[C_RED].length && i < scores[C_BLACK].length; ++i) {
			if (scores[C_RED][i] < scores[C_BLACK][i]) {
				// black performed better
				winner = blackPlayer();
				return;
			} else if (scores[C_RED][i] > scores[C_BLACK][i]) {
				// red performed better
				winner = redPlayer();
				return;
			}
		}

		if (scores[C_RED].length < scores[C_BLACK].length) {
			// black with more stones
			winner = blackPlayer();
		} else if (scores[C_RED].length > scores[C_BLACK].length) {
			// red with more stones
			winner = redPlayer();
		} else {
			// black played first
			winner = redPlayer();
		}
	}

	/**
	 * For each colour, every unvisited stone seeds an island that accreteHex grows over that
	 * colour's stones. The island is then removed from the working copy, so each stone is counted
	 * once; sizes end up sorted largest first.
	 */
	private int[][] calcScores() {
		int[][] scores = new int[numPlayers+1][topology.cellCount()];
		int[] counts = new int[numPlayers+1];
		for (int col = 1; col <= numPlayers; ++col) {
			IBitBoard2D plane = board[col].deepCopy();
			for (int cell = plane.nextSetBit(0); cell >= 0; cell = plane.nextSetBit(cell+1)) {
				IBitBoard2D island = context.createBitBoard2D(cell);
				BitBoard2DUtils.accreteHex(context, island, plane);
				plane.andNot(island);
				scores[col][counts[col]++] = island.cardinality();
			}
			scores[col] = Arrays.copyOf(scores[col], counts[col]);
			Arrays.sort(scores[col]);
			ArrayUtils.reverse(scores[col]);
		}
		return scores;
	}

	/**
	 * mover == colour means player numbers equal colour indices, so player 1 is red and player 2
	 * black; otherwise the pair is swapped.
	 */
	private int blackPlayer() {
		return mover == colour ? 2 : 1;
	}

	private int redPlayer() {
		return mover == colour ? 1 : 2;
	}

	private void addPiece(int col, int cell) {
		hash ^= hashes[col][cell];
		board[col].set(cell);
		board[0].clear(cell);
		
		// In each direction, the new stone adds its sign to each empty cell up to the first stone.
		// If a stone ends that run, its influence used to pass through this cell into the empty
		// run on the opposite side, so its sign is taken back there. For example, red is placed
		// with black to the east: empty cells westward get +1 from red, plus another +1 as black's
		// -1 is removed.
		int[][] rays = topology.radials()[cell];
		for (int dirn = 0; dirn < topology.numDirections(); ++dirn) {
			int endcol = 0;
			for (int r : rays[dirn])
				if (!board[0].get(r)) {
					endcol = board[1].get(r) ? 1 : 2;
					break;
				} else
					influence[r] += COL_SIGNS[col];
			if (endcol != 0) // undo influence up to first encounter from end
				for (int r : rays[topology.opp(dirn)])
					if (!board[0].get(r))
						break;
					else
						influence[r] -= COL_SIGNS[endcol];
		}
	}

	@Override
	public final List<Skin> skins() {
		List<Skin> skins = super.skins();
		skins.add(new GoStoneSkin());
		return skins;
	}

	@Override
	public String getPlayerName(int who) {
		if (moveType == T_PLAY_OR_PASS) {
			if (mover == colour)
				return who == 1 ? "Player 1 (Red)" : "Player 2 (Black)";
			else
				return who == 1 ? "Player 1 (Black)" : "Player 2 (Red)";
		}
		return "Player " + who;
	}

	@Override
	public String stateDescription(ViewerType viewerType, int who) {
		switch (moveType) {
		case T_PIE:
			return "Player 1 to add to the offer, or pass.";
		case T_CHOOSE:
			return "Player 2 to choose Red or Black.";
		case T_PLAY_OR_PASS:
			StringBuilder sb = new StringBuilder();
			int[][] scores = calcScores();
			// Red's list ends with "komi", matching calcWinner's rule that full ties go to red;
			// black's trailing comma is cut.
			for (int col = 1; col <= 2; ++col) {
				sb.append("\n");
				sb.append(col==C_RED ? "Red: " : "Black: ");
				for (int s : scores[col])
					sb.append(s).append(",");
				if (col == C_RED)
					sb.append("komi");
				else
					sb.setLength(sb.length() - 1);
			}
			if (isTerminal())
				return super.stateDescription() + sb.toString();
			return getOwnerName() + " to play or pass." + sb.toString();
		default:
			return super.stateDescription();
		}
	}
	
	@Override
	public List<DrawableItem> drawables(ViewerType viewerType, int viewer, Object resolver) {
		List<DrawableItem> drawables = super.drawables(resolver);
		for (int col = 1; col <= numPlayers; ++col)
			for (int cell = board[col].nextSetBit(0); cell >= 0; cell = board[col].nextSetBit(cell+1))
				drawables.add(new DrawableItem(cell, GoStoneSkin.key(col)));
		if (showInfluence) {
			// Influence shows only on empty cells, as a magnitude coloured red when positive and
			// black when negative.
			for (int cell : topology.liveCells())
				if (board[0].get(cell) && influence[cell] != 0)
					drawText(drawables, (Drawer) resolver, "" + Math.abs(influence[cell]), cell, influence[cell]>0 ? Color.RED : Color.BLACK);
		}
		return drawables;
	}

	@Override
	public int[] getOwnedPieceCounts() {
		// counts[0] is the number of empty live cells, and counts[1] and counts[2] are the red and
		// black stone counts.
		int[] counts = new int[board.length];
		for (int i = 0; i < board.length; ++i)
			if (board[i] != null)
				counts[i] = board[i].cardinality();
		return counts;
	}

	@Override
	public final void initHashes(int pieceDim, int boardDim, int playerDim) {
		Random r = HashGenerator.classRng(getClass());
		hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
		mhashes = HashGenerator.hashArray1D(r, 4);
		phashes = HashGenerator.hashArray1D(r, playerDim);
		chashes = HashGenerator.hashArray1D(r, playerDim+2);
	}

	@Override
	public void nullMove() {
		defaultNullMove();
	}

	@Override
	public int[] recommendedMoveOrder(int searchPlayer, int maxDepth, int currentDepth, int numVisits) {
		switch (moveType) {
		// The pass is generated last, so numActions()-1 permutes only stone additions. Search
		// tries additions while histCount is below 2 and after that considers only passing.
		case T_PIE:
			if (histCount < 2)
				return FastMaths.randomPermutation(ThreadLocalRandom.current(), numActions()-1);
			return new int[] { numActions()-1 };
		case T_CHOOSE:
		case T_PLAY_OR_PASS:
			return FastMaths.randomPermutation(ThreadLocalRandom.current(), numActions());
		default:
			return FastMaths.randomPermutation(ThreadLocalRandom.current(), numActions());
		}
	}
}
