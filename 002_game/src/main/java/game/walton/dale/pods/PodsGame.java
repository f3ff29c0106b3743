/*
 * Runs a two-player hex-board game for a minimax searcher, keeping empty cells and each side's
 * pieces as bitboards plus a per-cell influence count that add and remove update along with the
 * XOR hash. generateActions reads influence to choose legal placements and the slides a piece may
 * make around occupied cells. applyAction commits a move, and checkWin ends the game once one
 * side's secure territory reaches half the live cells. calcHeuristics blends position, influence,
 * reach and territory terms, weighted by how much of the board is still contested. init must run
 * first, since it allocates the boards and tables the other methods read.
 */
package game.walton.dale.pods;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Translate;
import aiai.core.domain.Controller;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;
import game.MoveAndDropController;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class PodsGame extends BaseGame implements MinimaxGame {
	// Hex direction index turned one step to the left / right.
	private static final int[] L = new int[] {5, 0, 1, 2, 3, 4};
	private static final int[] R = new int[] {1, 2, 3, 4, 5, 0};

	private Context2D context;
	/**
	 * Index 0 holds empty live cells and indexes 1 and 2 hold each player's pieces; add and remove
	 * move a cell between board[0] and the mover's board.
	 */
	private IBitBoard2D[]	board;
	/**
	 * influence[who][cell] counts who's pieces on the cell and its neighbours, updated step by
	 * step by add and remove rather than recomputed.
	 */
	private int[][] 		influence;

	/**
	 * Heuristic weights read from JSON in init. A zero weight skips that term's work, reachWt is
	 * used only when positive, and pieceWt is always applied.
	 */
	private int pieceWt;
	private int influenceWt;
	private int territoryWt;
	private int reachWt;
	private int posScoreWt;

	private boolean				isInSearch;
	private boolean[][] 		adjacent;
	/**
	 * For each live cell, the length of its shortest radial ray, capped at the board's first
	 * dimension.
	 */
	private int[] 				POSITION_SCORE;

	public PodsGame() {
	}

	@Override
	public final PodsGame deepCopy() {
		return new PodsGame(this);
	}

	/**
	 * Boards and influence change with every move, so they are deep-copied; context, adjacent and
	 * POSITION_SCORE are fixed after init and shared by reference.
	 */
	public PodsGame(PodsGame that) {
		super(that);

		context  = that.context;

		board = new IBitBoard2D[that.board.length];
			for (int who=0; who<board.length; ++who)
				if (that.board[who] != null)
					board[who] = that.board[who].deepCopy();

		influence = new int[that.influence.length][];
		for (int who=0; who<influence.length; ++who)
			if (that.influence[who] != null)
				influence[who] = that.influence[who].clone();

		isInSearch = that.isInSearch;
		pieceWt = that.pieceWt;
		influenceWt = that.influenceWt;
		territoryWt = that.territoryWt;
		reachWt = that.reachWt;
		posScoreWt = that.posScoreWt;
		adjacent = that.adjacent;
		POSITION_SCORE = that.POSITION_SCORE;
	}

	/**
	 * Slot 0 of board and influence stands for empty cells, so both are sized numPlayers+1, and
	 * every live cell starts empty.
	 */
	@Override
	public final void init(Object resolver, Object json) throws FactoryException {
		super.init(resolver, json);
		context = new Context2D(topology.dimensions());

		influence = new int[numPlayers+1][topology.cellCount()];
		board = new IBitBoard2D[numPlayers+1];
		for (int who=0; who<board.length; ++who) {
			board[who] = context.createBitBoard2D();
		}
		for (int cell : topology.liveCells())
			board[0].set(cell);

		pieceWt = JSONUtilities.findInt(json, "pieceWt", 0);
		influenceWt = JSONUtilities.findInt(json, "influenceWt", 1);
		territoryWt = JSONUtilities.findInt(json, "territoryWt", 10);
		reachWt = JSONUtilities.findInt(json, "reachWt", 10);
		posScoreWt = JSONUtilities.findInt(json, "posScoreWt", 1);

		POSITION_SCORE = new int[topology.cellCount()];
		// Example: a cell whose rays have lengths 3, 2 and 5 scores 2, unless dimensions()[0] is
		// smaller.
		for (int cell : topology.liveCells()) {
			POSITION_SCORE[cell] = topology.dimensions()[0];
			for (int[] ray : topology.radials()[cell]) {
				POSITION_SCORE[cell] = Math.min(POSITION_SCORE[cell], ray.length);
			}
		}

		adjacent = new boolean[topology.cellCount()][topology.cellCount()];
		for (int cell : topology.liveCells())
			for (int ncell : topology.neighbours()[cell]) {
				adjacent[cell][ncell] = true;
				adjacent[ncell][cell] = true;
			}
	}

	/**
	 * Returns the cached list if actions is already filled. The first move may go anywhere but the
	 * centre and the second on any empty cell. After that a player may place only where their
	 * influence strictly beats the opponent's, or slide one of their own pieces. A ForcedPass is
	 * offered only when nothing else is legal.
	 */
	@Override
	public final List<ActionInstance> generateActions() {
		if (!actions.isEmpty())
			return actions;

		if (histCount == 0) {
			int CENTRE = topology.calcCellId(topology.dimensions()[0]/2, topology.dimensions()[1]/2);
			for (int cell : topology.liveCells())
				if (cell != CENTRE)
					actions.add(new Add(cell));
			return actions;
		}

		if (histCount == 1) {
			for (int cell : topology.liveCells())
				if (board[0].get(cell))
					actions.add(new Add(cell));
			return actions;
		}

		for (int cell : topology.liveCells())
			if (board[0].get(cell) && influence[mover][cell] > influence[mover ^ 3][cell])
				actions.add(new Add(cell));

		// Each piece is lifted first so that its cell and its own influence do not count while its
		// destinations are searched. add puts it back, restoring board, influence and hash before
		// the next piece is taken.
		int[] stack = new int[topology.cellCount()];
		for (int from=board[mover].nextSetBit(0); from>=0; from=board[mover].nextSetBit(from+1)) {
			remove(from);
				BitSet visited = new BitSet(topology.cellCount());
				BitSet destinations = new BitSet(topology.cellCount());
				int pos = 0;
				int top = 0;
				stack[top++] = from;
				visited.nextSetBit(from);
				// Breadth-first walk in which stack serves as a queue read at pos, and every cell
				// reached becomes a start for further slides.
				while (pos < top) {
					int cell = stack[pos++];
					for (int dirn=0; dirn<6; ++dirn) {
						// A slide pivots on an occupied neighbour (pod), so empty or off-board
						// neighbours give no pivot.
						int pod = topology.adjacencies()[cell][dirn];
						if (pod < 0 || board[0].get(pod))
							continue;
						// opp points from pod back to cell, so turning it left or right walks
						// round pod's ring of neighbours. For example, opp 0 turns left through 5,
						// 4, 3, 2 and right through 1, 2, 3, 4, reaching all five other neighbours
						// between them.
						int opp = topology.opp(dirn);
						int d = opp;
						for (int i=0; i<4; ++i) {
							d = L[d];
							int step = topology.adjacencies()[pod][d];
							// The slide stops at the first off-board or occupied cell, or where
							// the opponent's influence exceeds the mover's plus one. Landing adds
							// one to the mover's influence, so mover 1 against opponent 2 is
							// allowed and ends level at 2.
							if (step < 0 || !board[0].get(step) || influence[mover][step] + 1 < influence[mover ^ 3][step])
								break;
							destinations.set(step);
							if (!visited.get(step)) {
								visited.set(step);
								stack[top++] = step;
							}
						}
						d = opp;
						for (int i=0; i<4; ++i) {
							d = R[d];
							int step = topology.adjacencies()[pod][d];
							if (step < 0 || !board[0].get(step) || influence[mover][step] + 1 < influence[mover ^ 3][step])
								break;
							destinations.set(step);
							if (!visited.get(step)) {
								visited.set(step);
								stack[top++] = step;
							}
						}
					}
				}
			add(from);
			// A route that loops back to the starting cell gives no move.
			for (int to=destinations.nextSetBit(0); to>=0; to=destinations.nextSetBit(to+1))
				if (to != from) {
					actions.add(new Translate(from, to));
				}
		}
		if (actions.isEmpty())
			actions.add(new ForcedPass());

		return actions;
	}

	/**
	 * idx 0 actions place at their target and idx 1 actions lift from one cell and drop at
	 * another, and both then check for a win. A pass ends the game on secure territory, with -1
	 * marking a tie. The player hash is toggled out and back in around advancePlayer so the hash
	 * tracks whose turn it is.
	 */
	@Override
	public final void applyAction(ActionInstance ai) {
		if (ai.idx() == 0) {
			int to = ai.toCell(this);
			add(to);

			checkWin();
		}
		else
		if (1 == ai.idx()) {
			int from = ai.fromCell(this);
			int to = ai.toCell(this);
			remove(from);
			add(to);

			checkWin();
		}
		else
		if (ai.isPass()) {
			hash ^= chashes[0];

			int[] scores = calcScores();
			if (scores[1] > scores[2])
				winner = 1;
			else
			if (scores[2] > scores[1])
				winner = 2;
			else
				winner = -1;
		}

		hash ^= phashes[mover];
			advancePlayer();
		hash ^= phashes[mover];
	}

	/**
	 * No win is judged before histCount reaches the board's first dimension. A side wins only when
	 * it reaches the threshold while the other does not, so both at or above leaves winner
	 * unchanged.
	 */
	private void checkWin() {
		if (histCount < topology.dimensions()[0])
			return;

		// Half the live cells rounded up, so 61 live cells give 31.
		int THRESHHOLD = (topology.liveCells().length + 1) / 2;

		int[] scores = calcScores();
		if (scores[1] >= THRESHHOLD && scores[2] < THRESHHOLD)
			winner = 1;
		else
		if (scores[2] >= THRESHHOLD && scores[1] < THRESHHOLD)
			winner = 2;
	}

	/**
	 * add and remove are exact inverses for the current mover, which lets callers lift and replace
	 * a piece temporarily during move generation and ordering.
	 */
	private final void add(int to) {
		hash ^= hashes[mover][to];

		board[mover].set(to);
		board[0].clear(to);

		influence[mover][to]++;
		for (int cell : topology.neighbours()[to])
			influence[mover][cell]++;
	}

	private final void remove(int from) {
		hash ^= hashes[mover][from];

		board[mover].clear(from);
		board[0].set(from);

		influence[mover][from]--;
		for (int cell : topology.neighbours()[from])
			influence[mover][cell]--;
	}

	/**
	 * Each score is the count of cells only that side can reach from its pieces, and index 0 stays
	 * 0.
	 */
	private int[] calcScores() {
		IBitBoard2D[] reach= countSecureTerritory();

		int[] scores = new int[3];
		scores[1] = reach[1].cardinality();
		scores[2] = reach[2].cardinality();
		return scores;
	}

	@Override
	public final List<Skin> skins() {
		List<Skin> skins = super.skins();
		skins.add(new PieceSkin());

		return skins;
	}

	@Override
	public String getPlayerName(int who) {
		return (who == 1) ? "Orcas" : "Humpbacks";
	}

	/**
	 * Appends each side's secure-territory score to the base description.
	 */
	@Override
	public final String stateDescription(ViewerType viewerType, int who) {
		int[] scores = calcScores();
		return super.stateDescription()+"\n"+
				getPlayerName(1)+": "+scores[1]+"\n"+
	 			getPlayerName(2)+": "+scores[2]
	 			;
	}

	@Override
	public final List<DrawableItem> drawables(ViewerType viewerType, int viewer, Object resolver) {
		List<DrawableItem> drawables = super.drawables(resolver);

		for (int who=1; who<=numPlayers; ++who)
			for (int cell=board[who].nextSetBit(0); cell>=0; cell=board[who].nextSetBit(cell+1))
				drawables.add(new DrawableItem(cell, PieceSkin.key(who)));

	    return drawables;
	}

	/**
	 * Text images are built once per text and colour and cached in the drawer under that key. Each
	 * is sized to a third of a cell and offset by half its size so it centres on the cell.
	 */
	@Override
	protected final void drawText(List<DrawableItem> result, Drawer drawer, String text, int cell, Color colour) {
		String key = text+"#"+colour.getRGB();
		if (!drawer.containsKey(key)) {
			BufferedImage bi = FontUtilities.createTextImage(text, 1.0, colour, drawer.cellSize()/3, drawer.cellSize()/3);
			drawer.add(key, new ImageSet(-bi.getWidth()/2, -bi.getHeight()/2, 16, bi));
		}
		result.add(new DrawableItem(cell, key));
	}

	@Override
	public final Controller getController(int width, int height) {
		return new MoveAndDropController(this, width, height);
	}

	/**
	 * Index 0 counts empty live cells, and the others count each player's pieces.
	 */
	@Override
	public final int[] getOwnedPieceCounts() {
		int[] counts = new int[board.length];
			for (int who=0; who<board.length; ++who)
				if (board[who] != null)
					counts[who] = board[who].cardinality();
		return counts;
	}

	/**
	 * chashes[0] is the key mixed into the hash when a pass is applied.
	 */
	@Override
	public final void initHashes(int pieceDim, int boardDim, int playerDim) {
		Random r = HashGenerator.classRng(getClass());
		hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
		phashes = HashGenerator.hashArray1D(r, playerDim);
		chashes = HashGenerator.hashArray1D(r, playerDim+2);
	}

	@Override
	public final void nullMove() {
		defaultNullMove();
	}

	@Override
	public final boolean isHeuristic() {
		return true;
	}

	@Override
	public final boolean isStable() {
		return true;
	}

	/**
	 * Shuffles the action indexes, then partitions them. Non-slide actions stay in the front
	 * block, and so do slides whose target, with the piece lifted, has mover influence equal to or
	 * one below the opponent's. Other slides are swapped to the back and dropped: 2 against 2
	 * keeps a move, 3 against 1 drops it. If all or none would be dropped, the full shuffled order
	 * is returned.
	 */
	@Override
	public final int[] recommendedMoveOrder(int searchPlayer, int maxDepth, int currentDepth, int numVisits) {
		int[] order = FastMaths.randomPermutation(ThreadLocalRandom.current(), numActions());
			int top=0;
			int bottom = order.length;

			while (top < bottom) {
				ActionInstance ai = actions.get(order[top]);
				if (ai.idx() != 1) {
					++top;
					continue;
				}

				int from = ai.fromCell(this);
				int to = ai.toCell(this);
				remove(from);
					if (influence[mover][to] == influence[mover ^ 3][to] || influence[mover][to]+1 == influence[mover ^ 3][to])
						++top;
					else {
						--bottom;
						// top does not advance here, so the swapped-in index is checked on the
						// next pass.
						int tmp = order[top];
						order[top] = order[bottom];
						order[bottom] = tmp;
					}
				add(from);
			}
		return bottom > 0 && bottom < order.length ? Arrays.copyOf(order, bottom) : order;
	}

	/**
	 * lambda is the share of all cells both sides can still reach; with 20 such cells of 80 it is
	 * 0.25. Terms scaled by lambda fade as the contested area shrinks, while those scaled by
	 * 1-lambda grow.
	 */
	@Override
	public final int[] calcHeuristics() {
		double[] scores = new double[numPlayers+1];

		IBitBoard2D[] territory = countSecureTerritory();
		double lambda = (double)territory[0].cardinality() / topology.cellCount();

		if (posScoreWt != 0)
			for (int who=1; who<=numPlayers; ++who) {
				int posScore = 0;
				for (int cell=board[who].nextSetBit(0); cell>=0; cell=board[who].nextSetBit(cell+1))
					posScore += POSITION_SCORE[cell];
				scores[who] += posScore * lambda * posScoreWt;
			}

		scores[1] += board[1].cardinality() * pieceWt;
		scores[2] += board[2].cardinality() * pieceWt;

		// Each empty cell one side influences more than the other adds lambda times influenceWt to
		// that side, and ties add nothing.
		if (influenceWt != 0) {
			for (int cell=board[0].nextSetBit(0); cell>=0; cell=board[0].nextSetBit(cell+1)) {
				if (influence[1][cell] > influence[2][cell])
					scores[1] += lambda * influenceWt;
				if (influence[2][cell] > influence[1][cell])
					scores[2] += lambda * influenceWt;
			}
		}

		if (reachWt > 0) {
			IBitBoard2D[] reach = findReach();
			scores[1] += reach[1].cardinality() * (1.0-lambda) * reachWt;
			scores[2] += reach[2].cardinality() * (1.0-lambda) * reachWt;
		}

		if (territoryWt != 0) {
			IBitBoard2D[] territory2 = estimateTerritory();
			scores[1] += (territory[1].cardinality()*lambda +
								 territory2[1].cardinality() * (1.0-lambda)) * territoryWt;
			scores[2] += (territory[2].cardinality()*lambda +
								 territory2[2].cardinality() * (1.0-lambda)) * territoryWt;
		}

		// Adding 0.5 before the cast rounds non-negative totals to the nearest integer, so 12.5
		// becomes 13; slot 0 stays 0.
		int[] result = new int[3];
		result[1] = (int)(scores[1] + 0.5);
		result[2] = (int)(scores[2] + 0.5);
		return result;
	}

	/**
	 * For each side, empty cells where the opponent's influence exceeds that side's plus one are
	 * barred, which is the same rule slides use. The side's pieces are then grown by accreteHex
	 * through what is left plus its own pieces.
	 */
	private final IBitBoard2D[] findReach() {
		IBitBoard2D[] reach = new IBitBoard2D[numPlayers+1];
		for (int who=1; who<=numPlayers; ++who) {
			IBitBoard2D world = board[0].deepCopy();

			for (int cell=world.nextSetBit(0); cell>=0; cell=world.nextSetBit(cell+1))
				if (influence[who][cell] + 1 < influence[who ^ 3][cell])
					world.clear(cell);

			world.or(board[who]);

			IBitBoard2D island = board[who].deepCopy();
			BitBoard2DUtils.accreteHex(context, island, world);

			reach[who] = island;
		}
		return reach;
	}

	/**
	 * Grows both sides one hex ring per pass into empty cells at the same time, and cells both
	 * reach in a pass are withheld from that pass's growth. territory[0] keeps the last pass's
	 * shared set. The loop stops when a pass adds nothing new to either side, which must happen
	 * because the sets only grow.
	 */
	private final IBitBoard2D[] estimateTerritory() {
		IBitBoard2D territory[] = new IBitBoard2D[] {null, board[1].deepCopy(), board[2].deepCopy()};
		for (boolean changes=true; changes; ) {
			IBitBoard2D p1new = territory[1].allHexAdjacentInclusive(context);
			p1new.and(board[0]);

			IBitBoard2D p2new = territory[2].allHexAdjacentInclusive(context);
			p2new.and(board[0]);

				IBitBoard2D intersection = p1new.deepCopy();
				intersection.and(p2new);

			p1new.andNot(intersection);
			p2new.andNot(intersection);

			territory[0] = intersection;

			changes = !territory[1].contains(p1new) || !territory[2].contains(p2new);

			territory[1].or(p1new);
			territory[2].or(p2new);
		}
		return territory;
	}

	/**
	 * Each side's pieces are grown by accreteHex through empty cells and its own pieces, so
	 * opponent pieces are excluded from world. Cells both sides reach go to slot 0 and are removed
	 * from both, leaving slots 1 and 2 with what only one side can reach.
	 */
	private final IBitBoard2D[] countSecureTerritory() {
		IBitBoard2D[] reach = new IBitBoard2D[numPlayers+1];
		for (int who=1; who<=numPlayers; ++who) {
			IBitBoard2D world = board[0].deepCopy();
			world.or(board[who]);

			IBitBoard2D island = board[who].deepCopy();
			BitBoard2DUtils.accreteHex(context, island, world);

			reach[who] = island;
		}

		IBitBoard2D intersection = reach[1].deepCopy();
		intersection.and(reach[2]);
		reach[0] = intersection;

		reach[1].andNot(intersection);
		reach[2].andNot(intersection);

		return reach;
	}

	@Override
	public void prepareForSearch() {
		isInSearch = true;
	}
}
