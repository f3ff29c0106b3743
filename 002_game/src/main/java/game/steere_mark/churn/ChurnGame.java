/*
 * Plays Churn on bitboards: board[0] holds empty live cells, board[1] and board[2] the red and
 * blue stones, and colour is the stone colour the side to move places. The first decision picks a
 * colour; after that a move adds a stone to an empty cell touching no own stone or, when none is
 * left, to one forming the smallest own group. A placement forming a group of two or more returns
 * each smaller island of that colour to empty. The hash follows each change by XOR, and play ends
 * when no empty cell remains.
 */
package game.steere_mark.churn;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.Option;
import aiai.core.domain.SelfSortingDomain;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.BaseGame;

import java.util.List;
import java.util.Random;

public final class ChurnGame extends BaseGame implements SelfSortingDomain {

	//-------------------------------------------------------------------------

	private static final int RED = 1;
	/**
	 * RED and BLUE double as board and chashes indices; colour ^ 3 swaps one for the other.
	 */
	private static final int BLUE = 2;

	//-------------------------------------------------------------------------
	
	private Context2D context;
	
	/**
	 * Sized numPlayers + 1, index 0 holding the empty cells.
	 */
	private IBitBoard2D[] board;
	
	private int colour;
	
	//-------------------------------------------------------------------------

	public ChurnGame() {}
	
	@Override
	public final ChurnGame deepCopy() {
		return new ChurnGame(this);
	}
	
	public ChurnGame(ChurnGame that) {

		super(that);
		context = that.context; // Shared, not copied.
		board = new IBitBoard2D[that.board.length];
		for (int who = 0; who < board.length; ++who)
			if (that.board[who] != null)
				board[who] = that.board[who].deepCopy();
		colour = that.colour;
	}

	//-------------------------------------------------------------------------

	@Override
	public final void init(Object resolver, Object json)
			throws FactoryException {
		
		super.init(resolver, json);
		context = new Context2D(topology.dimensions());
		this.board = new IBitBoard2D[numPlayers+1];
		for (int who = 0; who < board.length; ++who) {
			board[who] = context.createBitBoard2D();
		}
		// Every live cell starts empty; the stone boards start blank.
		for (int cell : topology.liveCells()) {
			board[0].set(cell);
		}
		colour = mover;
	}
	
	//-------------------------------------------------------------------------
		
	@Override
	public String name() {
		switch (topology.liveCells().length) {
		case   7:
			return "Churn (HexHex 2)";
		case  13:
			return "Churn (HexHex 2,2,4)";
		case  19:
			return "Churn (HexHex 3)";
		case  27:
			return "Churn (HexHex 3,4)";
		case  29:
			return "Churn (HexHex 3,3,5)";
		case  37:
			return "Churn (HexHex 4)";
		case  43:
			return "Churn (HexHex 3,5,5)";
		case  51:
			return "Churn (HexHex 4,4,5)";
		case  61:
			return "Churn (HexHex 5)";
		default:
			return "Churn (unknown board)";
		}
	}
	
	//-------------------------------------------------------------------------
	
	@Override
	public final List<ActionInstance> generateActions() {
		// A non-empty list is returned as it stands, so the list built below is reused until it is
		// emptied elsewhere.
		if (!actions.isEmpty())
			return actions;
		if (histCount == 1) {
			actions.add(new Option(RED, "Choose Red"));
			actions.add(new Option(BLUE, "Choose Blue"));
			return actions;
		}
		// forbidden covers own stones and their neighbours, so candidates are empty cells touching
		// no own stone.
		IBitBoard2D forbidden = board[colour].allHexAdjacentInclusive(context);
		IBitBoard2D candidates = board[0].deepCopy();
		candidates.andNot(forbidden);
		if (!candidates.isEmpty()) {
			for (int cell = candidates.nextSetBit(0); cell >= 0; cell = candidates.nextSetBit(cell + 1)) {
				actions.add(new Add(cell));
			}
			return actions;
		}
		// Here every empty cell touches an own stone, so each is scored by the group it would form
		// and all ties for the minimum are kept: sizes 3, 2 and 2 leave the last two cells.
		int smallest = Integer.MAX_VALUE;
		candidates.clear();
		for (int cell = board[0].nextSetBit(0); cell >= 0; cell = board[0].nextSetBit(cell + 1)) {
			int sz = sizeAfterPlacement(cell);
			if (sz < smallest) {
				smallest = sz;
				candidates.clear();
				candidates.set(cell);
			} else if (sz == smallest) {
				candidates.set(cell);
			}
		}	
		// Only the placements giving the smallest group are allowed
		for (int cell = candidates.nextSetBit(0); cell >= 0; cell = candidates.nextSetBit(cell + 1)) {
			actions.add(new Add(cell));
		}
		return actions;
	}
	
	/**
	 * Sets the cell briefly, grows the island across adjacent own stones, then clears it; the cell
	 * must be empty beforehand or the clear would lift a real stone.
	 */
	private int sizeAfterPlacement(int cell) {
		IBitBoard2D island = context.createBitBoard2D(cell);
		board[colour].set(cell);
		BitBoard2DUtils.accreteHex(context, island, board[colour]);
		board[colour].clear(cell);
		return island.cardinality();
	}
	
	//-------------------------------------------------------------------------
	
	@Override
	public final void applyAction(ActionInstance ai) {
		// Choosing Red advances the player, so the other side places Blue next; choosing Blue
		// leaves the chooser to move with Blue. Either way Blue is placed first.
		if (ai.idx() == 13) { // colour choice option
			colour = ((Option)ai).choice();
			hash ^= chashes[colour];
			if (colour == RED) {
				advp();
			}
			return;
		}
		int to = ai.toCell(this);
		hash ^= hashes[colour][to];
		board[colour].set(to);
		board[0].clear(to);
		// Find the group containing the new piece, then remove every
		// other friendly island that is smaller than it.
		IBitBoard2D newGroup = context.createBitBoard2D(to);
		BitBoard2DUtils.accreteHex(context, newGroup, board[colour]);
		int newSize = newGroup.cardinality();
		// A lone stone removes nothing. Otherwise each other island is measured once, as its cells
		// leave candidates after the check, and islands as large as the new group stay: a new
		// group of 3 clears an island of 2 but keeps one of 3.
		if (newSize > 1) {
			IBitBoard2D candidates = board[colour].deepCopy();
			candidates.andNot(newGroup);
			for (int cell = candidates.nextSetBit(0); cell >= 0; cell = candidates.nextSetBit(cell + 1)) {
				IBitBoard2D island = context.createBitBoard2D(cell);
				BitBoard2DUtils.accreteHex(context, island, board[colour]);
				if (island.cardinality() < newSize) {
					// then this must be removed
					removeAll(island);
				}
				candidates.andNot(island);
			}
		}
		advp();
	}
	
	/**
	 * Each removed stone's key leaves the hash before its cell returns to board[0].
	 */
	private void removeAll(IBitBoard2D candidates) {
		for (int cell = candidates.nextSetBit(0); cell >= 0; cell = candidates.nextSetBit(cell + 1)) {
			hash ^= hashes[colour][cell];
		}
		board[colour].andNot(candidates);
		board[0].or(candidates);
	}
	
	private void advp() {
		// The old mover's key goes out and the new one in, with colour flipped between, so hash
		// stays in step with mover.
		hash ^= phashes[mover];
		advancePlayer();
		colour ^= 3;
		hash ^= phashes[mover];
		if (board[0].isEmpty()) {
			// can't place so game over
			if (board[RED].cardinality() > board[BLUE].cardinality()) {
				winner = mover == colour ? RED : BLUE;
			} else {
				// equal counts are not treated as a draw
				winner = mover == colour ? BLUE : RED;
			}
		}
	}
	
	 
	//-------------------------------------------------------------------------
	
	@Override
	public final List<Skin> skins() {
		List<Skin> skins = super.skins();
		skins.add(new DiscSkin());
		return skins;
	}

	//-------------------------------------------------------------------------

	@Override
	public String getPlayerName(int who)
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("Player ").append(who);
		// Once colours are chosen, player who holds colour who when colour equals mover, and the
		// other colour otherwise.
		if (histCount > 1) {
			sb.append(" (");
			if (colour == mover)
				sb.append((who == RED) ? "Red" : "Blue");
			else
				sb.append((who == RED) ? "Blue" : "Red");
			sb.append(")");
		}
		return sb.toString();
	}

	//-------------------------------------------------------------------------

	@Override
	public List<DrawableItem> drawables(ViewerType viewerType, int viewer, Object resolver) {
		List<DrawableItem> drawables = super.drawables(resolver);
		for (int who = 1; who <= numPlayers; ++who) {
			for (int cell = board[who].nextSetBit(0); cell >= 0; cell = board[who].nextSetBit(cell + 1)) {
				// Keyed by board index, matching the names DiscSkin stores.
				drawables.add(new DrawableItem(cell, DiscSkin.key(who)));
			}
		}

		return drawables;
	}
	
	@Override
	public int[] getOwnedPieceCounts() {
		// Entry 0 counts the empty cells.
		int[] counts = new int[board.length];
		for (int who = 0; who < board.length; ++who) {
			if (board[who] != null)
				counts[who] = board[who].cardinality();
		}
		return counts;
	}
		
	@Override
	public final void initHashes(int pieceDim, int boardDim, int playerDim) {
		Random r = HashGenerator.classRng(getClass());
		hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
		phashes = HashGenerator.hashArray1D(r, playerDim);
		chashes = HashGenerator.hashArray1D(r, playerDim+2);
	}	
	
	//-------------------------------------------------------------------------
	
	@Override
	public void nullMove() {
		defaultNullMove();
	}

	@Override
	public int compare(int actionA, int actionB) {
		// Each action runs on its own copy, compared by stones of this colour left; negative when
		// A leaves more, so 5 against 3 gives -2.
		ChurnGame ga = new ChurnGame(this);
		ga.applyNthAction(actionA);
		ChurnGame gb = new ChurnGame(this);
		gb.applyNthAction(actionB);
		return gb.board[colour].cardinality() - ga.board[colour].cardinality();
	}
}
