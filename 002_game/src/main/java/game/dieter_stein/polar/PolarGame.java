/*
 * Implements the Polar and Quarteri placement games on bitboards: board[0] tracks empty cells and
 * board[1] and board[2] the stones of each colour, while legal[1] and legal[2] cache where each
 * colour may place next. Every placement goes through add, which updates the hash and board and
 * then calls rebuild so that generateActions and applyNthAction can read legal moves straight from
 * the cache. In Polar the first three turns are special (a Black stone, a White stone, then a
 * colour choice), so colour, the stone being placed, can differ from mover, the player on turn.
 * Two consecutive passes end the game and calcWinner maps colour scores back to players through
 * isSwap.
 */
package game.dieter_stein.polar;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Option;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.util.List;
import java.util.Random;

import world.piece.skin.GoStoneSkin;

/**
 * 'Polar' or 'Quarteri'
 * 
 * In Polar, the first placement is a Black stone and the second a White stone,
 * after which the player to move chooses whether to play Black or White.
 */
public final class PolarGame extends BaseGame {
	
	/**
	 * Shared by reference with deep copies rather than duplicated.
	 */
	private Context2D context;
	/** Index 0 holds the empty cells; 1 and 2 hold each colour's stones. */
	private IBitBoard2D[] board;
	/**
	 * Indexed by colour; legal[0] stays null, which is why the copy constructor null-checks each
	 * entry.
	 */
	private IBitBoard2D[] legal;
	/**
	 * Colour of the stone placed on the current turn, always 1 or 2; flipped with ^3 alongside
	 * mover.
	 */
	private int colour;
	/** Is this polar or Quarteri */
	private boolean isPolar;
	@Override
	public final PolarGame deepCopy() {
		return new PolarGame(this);
	}
	/**
	 * Deep copy.
	 * @param that
	 */
	public PolarGame(PolarGame that) {
		super(that);
		context = that.context;
		// legal has the same length as board (numPlayers + 1), so one loop copies both arrays.
		board = new IBitBoard2D[that.board.length];
		legal = new IBitBoard2D[that.legal.length];
		for (int who = 0; who < board.length; ++who) {
			if (that.board[who] != null) {
				board[who] = that.board[who].deepCopy();
			}
			if (that.legal[who] != null) {
				legal[who] = that.legal[who].deepCopy();
			}
		}
		colour = that.colour;
		isPolar = that.isPolar;
	}
	/**
	 * Constructor.
	 */
	public PolarGame() {
	}
	@Override
	public final void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver, json);
		// Defaults to Polar when the JSON omits the flag.
		isPolar = JSONUtilities.findBoolean(json, "isPolar", true);
		context = new Context2D(topology.dimensions());
		board = new IBitBoard2D[this.numPlayers + 1];
		for (int who = 0; who < board.length; ++who) {
			board[who] = context.createBitBoard2D();
		}
		for (int cell: topology.liveCells()) {
			board[0].set(cell);
		}
		legal = new IBitBoard2D[numPlayers + 1];
		// Before any stone is placed, both colours may play on every live cell.
		for (int what: COLOURS) {
			legal[what] = board[0].deepCopy();
		}
		colour = 2;
	}
	@Override
	public String name() {
		return isPolar ? "Polar" : "Quarteri"; 
	}
	@Override
	public final List<ActionInstance> generateActions() {
		// Actions are cached until applyNthAction calls resetActions, so repeated calls return the
		// same list.
		if (!actions.isEmpty()) {
			return actions;
		}
		if (isPolar && histCount < 3) {
			// Initial moves.
			switch (histCount) {
			case 0:
				for (int cell = legal[2].nextSetBit(0); cell >= 0; cell = legal[2].nextSetBit(cell + 1)) {
					actions.add(new Add(cell));
				}
				break;
			case 1:
				for (int cell = legal[1].nextSetBit(0); cell >= 0; cell = legal[1].nextSetBit(cell + 1)) {
					actions.add(new Add(cell));
				}
				break;
			case 2:
				{
					actions.add(new Option(0, "Choose Black"));
					actions.add(new Option(1, "Choose White"));
				}
				break;
			}
			return actions;
		}
		// Action indices follow ascending cell order, matching the nthSetBit lookup in
		// applyNthAction.
		for (int cell = legal[colour].nextSetBit(0); cell >= 0; cell = legal[colour].nextSetBit(cell + 1)) {
			actions.add(new Add(cell));
		}
		if (actions.isEmpty()) {
			actions.add(new ForcedPass());
		}
		return actions;
	}
	@Override
	public int numActions() {
		if (isPolar && histCount < 3) {
			// Initial moves.
			switch (histCount) {
			case 0:
			case 1:
				return board[0].cardinality();
			case 2:
				return 2;
			}
		}
		return Math.max(1, legal[colour].cardinality());
	}
	@Override
	public void applyNthAction(int n) {
		long oldHash = hash;
		if (isPolar && histCount < 3) {
			// Initial moves.
			switch (histCount) {
			case 0:
				// Index n is resolved against the same legal bitboard that generateActions
				// enumerated, so indices line up.
				this.add(2, legal[2].nthSetBit(n));
				break;
			case 1:
				this.add(1, legal[1].nthSetBit(n));
				// Only after the second opening stone does the turn pass; the first two stones are
				// placed without advancing.
				advancePlayer();
				break;
			case 2:
				if (n == 0) {
					colour = 2;
					// Row 0 of the piece hashes is not used by add (it places only colours 1 and
					// 2), so hashes[0][0] and hashes[0][1] serve as keys for the colour choice.
					hash ^= hashes[0][0];
				}
				else if (n == 1) {
					colour = 1;
					hash ^= hashes[0][1];
					// Colour is set to 1 and then flipped by advancePlayer, so the other player
					// becomes mover with colour 2.
					advancePlayer();
				}
				break;
			}
		}
		else {
			// The pass counter is part of the hash: its old key is XORed out here and the new one
			// in at the end of this branch.
			hash ^= chashes[consecutivePasses];
			if (legal[colour].isEmpty()) {
				++consecutivePasses;
				if (consecutivePasses >= 2) {
					// The game ends without advancing, so mover and colour stay as they were for
					// isSwap inside calcWinner.
					calcWinner();
				}
				else {
					advancePlayer();
				}
			}
			else {
				consecutivePasses = 0;
				this.add(colour, legal[colour].nthSetBit(n));
				advancePlayer();
			}
			hash ^= chashes[consecutivePasses];
		}
		++histCount;
		// Lets callers undo or update transposition hashes from the combined change of this move.
		this.lastHashDelta = oldHash ^ hash;
		this.resetActions();
	}
	/**
	 * Places a stone of the given colour and rebuilds the legal cells.
	 * @param what
	 * @param cell
	 */
	private void add(int what, int cell) {
		hash ^= hashes[what][cell];
		board[what].set(cell);
		board[0].clear(cell);
		rebuild();
	}
	private static final int[] COLOURS = {2, 1};
	private String[] COLOUR_NAMES = {
			null,
			"White", 
			"Black"
	};
	private void rebuild() {
		// Start from empty cells and remove every empty cell that touches or is a stone; what
		// remains can never be illegal.
		final IBitBoard2D safe = board[0].deepCopy();
		// And-NOT blacks and whites neighbours.
		safe.andNot(board[1].allOrthAdjacentInclusive(context));
		safe.andNot(board[2].allOrthAdjacentInclusive(context));
		// Only empty cells next to stones need the full check.
		for (int col: COLOURS) {
			legal[(col)] = board[0].deepCopy();
			IBitBoard2D test = board[0].deepCopy();
			// test holds only empty cells adjacent to some stone, the only cells that need
			// isIllegal.
			test.andNot(safe);
			for (int cell = test.nextSetBit(0); cell >= 0; cell = test.nextSetBit(cell + 1)) {
				if (isIllegal(col, cell)) {
					legal[col].clear(cell);
				}
			}
		}
	}
	/**
	 * Tests whether placing a stone of the given colour on the cell would leave either
	 * colour's stones split within the connected group of stones it joins.
	 * @param col
	 * @param cell
	 * @return true if the placement is illegal
	 */
	private boolean isIllegal(int col, int cell) {
		int count = 0;
		// Counts same-colour neighbours; any enemy neighbour jumps the count to 10 so the quick
		// exit below is skipped.
		for (int ncell: topology.neighbours()[cell]) {
			if (board[(col)].get(ncell)) {
				++count;
			}
			else if (!board[0].get(ncell)) {
				// An enemy neighbour forces the full check.
				count = 10;
			}
		}
		// Zero or one friendly neighbour and no enemy neighbour cannot split anything, so the
		// placement is allowed without flood fills.
		if (count <= 1) {
			return false;
		}
		IBitBoard2D newGroup = context.createBitBoard2D(cell);
		final IBitBoard2D allPieces = board[0].deepCopy();
		// Flipping the empty cells gives every occupied cell, and the new cell is added so the
		// group is grown as if the stone were placed.
		allPieces.flip(context);
		allPieces.set(cell);
		BitBoard2DUtils.accreteSquareOrtho(context, newGroup, allPieces);
		if (!newGroup.intersects(board[(col ^ 3)])) {
			// No enemy stones in the group.
			return false;
		}
		// For the placing colour world2 always includes the new cell, and for the enemy the
		// intersects check above guarantees at least one stone, so nextSetBit(0) never yields -1
		// here.
		for (int clr: COLOURS) {
			IBitBoard2D world2 = newGroup.deepCopy();
			world2.and(board[clr]);
			if (clr == col) {
				world2.set(cell);
			}
			IBitBoard2D island2 = context.createBitBoard2D(world2.nextSetBit(0));
			BitBoard2DUtils.accreteSquareOrtho(context, island2, world2);
			// This colour's stones in the group are not all connected.
			if (!world2.equals(island2)) {
				return true;
			}
		}
		// Each colour stays connected within the group.
		return false;
	}
	@Override
	protected void advancePlayer() {
		lastPlayer = mover;
		// The player hash is keyed by colour, so the old colour's key is removed before flipping
		// and the new one added after.
		hash ^= phashes[(colour)];
		colour ^= 3;
		// Players are 1 and 2, so XOR with 3 swaps them.
		mover ^=3;
		hash ^= phashes[(colour)];
	}
	@Override
	public void applyActionOrIndex(int n, ActionInstance action) {
		applyNthAction(n);
	}
	@Override
	public final void applyAction(ActionInstance ai) {
		throw new UnsupportedOperationException("use applyNthAction instead");
	}
	private void calcWinner() {
		int[] scores = calcScores();
		// Scores are per colour; when the mover is not playing its own-numbered colour, the colour
		// winner is swapped to the other player.
		if (scores[2] > scores[1]) {
			winner = isSwap() ? 1 : 2;
		}
		else if (scores[1] > scores[2]) {
			winner = isSwap() ? 2 : 1;
		}
		else {
			if (isPolar) {
				winner = -1;
			}
			else {
				// Quarteri breaks equal scores by the largest scoring group; a further tie is a
				// draw (-1).
				int[] largestGroups = calcLargest();
				if (largestGroups[2] > largestGroups[1]) {
					winner = isSwap() ? 1 : 2;
				}
				else if (largestGroups[1] > largestGroups[2]) {
					winner = isSwap() ? 2 : 1;
				}
				else {
					winner = -1;
				}
			}
		}
	}
	/**
	 * Mirrors calcScores but records, per colour, the size of the largest whole group holding a
	 * scoring section.
	 */
	private int[] calcLargest() {
		int[] largest = new int[this.numPlayers + 1];
		for (int col: COLOURS) {
			IBitBoard2D oneColour = board[(col)].deepCopy();
			IBitBoard2D world = board[0].deepCopy();
			world.flip(context);
			while (!oneColour.isEmpty()) {
				int cell = oneColour.nextSetBit(0);
				IBitBoard2D section = context.createBitBoard2D(cell);
				IBitBoard2D group = context.createBitBoard2D(cell);
				// section is the connected run of one colour from this cell; group is the whole
				// connected mass of stones around it.
				BitBoard2DUtils.accreteSquareOrtho(context, section, oneColour);
				BitBoard2DUtils.accreteSquareOrtho(context, group, world);
				oneColour.andNot(section);
				int sscore = section.cardinality();
				// oscore counts every other stone in the group, enemy stones and other same-colour
				// sections alike.
				int oscore = group.cardinality() - sscore;
				// A section scores only if its group contains other stones and the section holds
				// more than half of the group.
				if (sscore > 0 && oscore > 0 && sscore > oscore) {
					largest[col] = Math.max(largest[col],  group.cardinality());
				}
			}
		}
		return largest;
	}
	private int[] calcScores() {
		int[] scores = new int[this.numPlayers + 1];
		for (int col: COLOURS) {
			IBitBoard2D oneColour = board[(col)].deepCopy();
			IBitBoard2D world = board[0].deepCopy();
			world.flip(context);
			while (!oneColour.isEmpty()) {
				int cell = oneColour.nextSetBit(0);
				IBitBoard2D section = context.createBitBoard2D(cell);
				IBitBoard2D group = context.createBitBoard2D(cell);
				BitBoard2DUtils.accreteSquareOrtho(context, section, oneColour);
				BitBoard2DUtils.accreteSquareOrtho(context, group, world);
				oneColour.andNot(section);
				int sscore = section.cardinality();
				int oscore = group.cardinality() - sscore;
				if (sscore > 0 && oscore > 0 && sscore > oscore) {
					if (this.isPolar) {
						// Polar scores a triangular number per scoring section: a section of 4
						// stones adds 4*5/2 = 10.
						scores[col] += (sscore* (sscore + 1) / 2);
					}
					else {
						// Quarteri scores one point per scoring section regardless of size.
						++scores[col];
					}
				}
			}
		}
		return scores;
	}
	/**
	 * Same qualifying test as calcScores, but returns the union of the scoring sections for
	 * drawing.
	 */
	private IBitBoard2D calcScoringGroups() {
		IBitBoard2D scorers = context.createBitBoard2D();
		for (int col: COLOURS) {
			IBitBoard2D oneColour = board[(col)].deepCopy();
			IBitBoard2D world = board[0].deepCopy();
			world.flip(context);
			while (!oneColour.isEmpty()) {
				int cell = oneColour.nextSetBit(0);
				IBitBoard2D section = context.createBitBoard2D(cell);
				IBitBoard2D group = context.createBitBoard2D(cell);
				BitBoard2DUtils.accreteSquareOrtho(context, section, oneColour);
				BitBoard2DUtils.accreteSquareOrtho(context, group, world);
				oneColour.andNot(section);
				int sscore = section.cardinality();
				int oscore = group.cardinality() - sscore;
				if (sscore > 0 && oscore > 0 && sscore > oscore) {
					scorers.or(section);
				}
			}
		}
		return scorers;
	}
	@Override
	public final List<Skin> skins() {
		List<Skin> skins = super.skins();
		skins.add(new GoStoneSkin());
		return skins;
	}
	@Override
	public String stateDescription(ViewerType viewerType, int who) {
		int[] scores = calcScores();
		int[] largestGroups = calcLargest();
		StringBuilder sb = new StringBuilder();
		if (isPolar) {
			if (histCount == 0) {
				return getPlayerName(mover) + " to place a Black stone";
			}
			else if (histCount == 1) {
				return getPlayerName(mover) + " to place a White stone";
			}
			else if (histCount == 2) {
				return getPlayerName(mover) + " to choose Black or White";
			}
			for (int p = 1; p <= 2; ++p) {
				// Scores are indexed by colour, so each player's score is looked up through the
				// colour they play.
				int col = isSwap() ? p ^ 3 : p;
				sb.append("\n").append(getPlayerName(p)).append(": ").append(scores[col]);
			}
		}
		else {
			for (int p = 1; p <= 2; ++p) {
				int col = isSwap() ? p ^ 3 : p;
				sb.append("\n").append(getPlayerName(p)).append(": ").append(scores[col]).append(", tiebreaker: ").append(largestGroups[col]);
			}
		}
		return super.stateDescription() + sb.toString();
	}
	@Override
	public String getPlayerName(int who) {
		if (isPolar) {
			if (histCount < 3) {
				return "Player " + who;
			}
			int col = isSwap() ? who ^ 3 : who;
			return "Player " + who + "/" + COLOUR_NAMES[col];
		}
		else {
			int col = isSwap() ? who ^ 3 : who;
			return COLOUR_NAMES[col];
		}
	}
	private boolean isSwap() {
		if (mover != colour) {
			return true;
		}
		return false;
	}
	@Override
	public List<DrawableItem> drawables(ViewerType viewerType, int viewer, Object resolver) {
		List<DrawableItem> drawables = super.drawables(resolver);
		if (isTerminal()) {
			IBitBoard2D live = calcScoringGroups();
			for (int who = 1; who <= numPlayers; ++who) {
				for (int cell: board[who]) {
					// At game end, stones outside any scoring section get the skin key with an "x"
					// suffix.
					drawables.add(new DrawableItem(cell, GoStoneSkin.key(who) + (live.get(cell) ? "" : "x")));
				}
			}
			return drawables;
		}
		for (int who = 1; who <= numPlayers; ++who) {
			for (int cell: board[who]) {
				drawables.add(new DrawableItem(cell, GoStoneSkin.key(who)));
			}
		}
		return drawables;
	}
	@Override
	public int[] getOwnedPieceCounts() {
		// Index 0 reports the number of empty cells.
		int[] counts = new int[board.length];
		for (int who = 0; who < board.length; ++who) {
			if (board[who] != null) {
				counts[who] = board[who].cardinality();
			}
		}
		return counts;
	}
	@Override
	public final void initHashes(int pieceDim, int boardDim, int playerDim) {
		Random r = HashGenerator.classRng(this.getClass());
		hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
		phashes = HashGenerator.hashArray1D(r, playerDim);
		// Two more pass-counter keys than players, indexed by consecutivePasses.
		chashes = HashGenerator.hashArray1D(r, playerDim + 2);
	}
	@Override
	public void nullMove() {
		defaultNullMove();
	}
}
