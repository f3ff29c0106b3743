/*
 * Runs a two-player game on a hex board of coloured houses, where players lay line segments along
 * cell edges, remove houses to invest in their colour, and buildings rise on empty cells.
 * generateActions lists the legal moves for the current phase, and applyAction moves through the
 * phases: a player removes a house and then lays two lines before play passes to the other player,
 * with the opening turn starting at the lines. Every change updates the hash by XOR, so each key
 * is XORed out before and back in after a change. When a house phase has no legal removal, the
 * forced pass ends the game and calcWinner compares scores. compare ranks candidate moves by
 * applying each to a copy and scoring the result.
 */
package game.edwards_drew.streetcar;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Remove;
import aiai.core.domain.SelfSortingDomain;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FastMaths;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Cell;

import game.BaseGame;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import world.topology.ExtendedHexHex;
import world.topology.ExtendedHexHex.Edge;
import world.topology.ExtendedHexHex.Vertex;

/**
 * Board cell values: 0 is empty, 1..4 is a house of that colour, and 5..16 is a building stored as
 * 4*height+colour, with height 1..3.
 */
public final class StreetcarGame extends BaseGame implements SelfSortingDomain {

	// turnType, for prompting what to do
	
	// remove a house
	private static final int TT_HOUSE = 0;
	
	// play any legal edge
	private static final int TT_LINE_1 = 1;
	
	// play an edge touching the previous line
	private static final int TT_LINE_2 = 2;

	// player state	
	private Context2D context;
	/**
	 * Per player, the cells touched by any endpoint vertex of that player's lines; index 0 is
	 * unused, and bits are only ever set, never cleared.
	 */
	private IBitBoard2D connected[];
	/**
	 * investments[player][colour] counts the houses of that colour the player has removed; column
	 * 0 is unused, and each count stays within 0..13 because there are 13 houses per colour.
	 */
	private int investments[][];

	// game state
	private int board[];
	/**
	 * Owner of each edge by edge id: 1 or 2, or 0 for no line.
	 */
	private int llines[];
	private int turnType;
	/**
	 * The edge just laid in the first line phase; it is null in every other phase and anchors
	 * where the second line may go.
	 */
	private Edge lastLine;
	
	// hashes
	private long tthashes[];
	/**
	 * Row 0 keys the lastLine marker and rows 1..2 key each owner's edges, so pieceDim must be at
	 * least 3.
	 */
	private long linehashes[][];
	/**
	 * Indexed by [player][colour][count], so moving a count from n to n+1 swaps one key for
	 * another.
	 */
	private long invhashes[][][];
	
	// params
	private int linePenalty;
	/**
	 * "Difference" makes compare weigh own score minus the opponent's; any other value weighs own
	 * score only.
	 */
	private String scoringGoal;

	public StreetcarGame() {
	}

	@Override
	public final StreetcarGame deepCopy() {
		return new StreetcarGame(this);
	}

	/**
	 * Board, lines, investment rows 1..2 and connectivity are copied per instance; the context,
	 * the lastLine Edge and the hash tables are shared, since this class never writes into them
	 * after init and initHashes.
	 */
	public StreetcarGame(StreetcarGame that) {
		super(that);

		this.board = that.board.clone();
		this.llines = that.llines.clone();

		this.investments = new int[3][];
		this.investments[1] = that.investments[1].clone();
		this.investments[2] = that.investments[2].clone();

		this.context = that.context;
		this.connected = new IBitBoard2D[3];
		this.connected[1] = that.connected[1].deepCopy();
		this.connected[2] = that.connected[2].deepCopy();

		this.turnType = that.turnType;
		this.lastLine = that.lastLine;

		this.linePenalty = that.linePenalty;
		this.scoringGoal = that.scoringGoal;

		this.tthashes = that.tthashes;
		this.linehashes = that.linehashes;
		this.invhashes = that.invhashes;
	}

	@Override
	public final void init(Object resolver, Object json)
			throws FactoryException {
		super.init(resolver, json);
		
		ExtendedHexHex hex = (ExtendedHexHex) topology;

		context = new Context2D(topology.dimensions());
		connected = new IBitBoard2D[3];
		connected[1] = context.createBitBoard2D();
		connected[2] = context.createBitBoard2D();
		board = new int[topology.cellCount()];
		llines = new int[hex.edges.size()];

		investments = new int[numPlayers + 1][5];

		// 52 houses cycle colours 1,2,3,4, giving 13 of each, and they are shuffled by the seed;
		// the loop assumes at most 52 live cells.
		int houses[] = new int[52];
		for (int i = 0; i < houses.length; i++) {
			houses[i] = (i & 0b11) + 1;
		}
		FastMaths.scramble(new Random(seed), houses);
		int nextHouse = 0;
		for (int cell: topology.liveCells()) {
			this.board[cell] = houses[nextHouse++];
		}

		linePenalty = JSONUtilities.findInt(json, "linePenalty", 10);
		scoringGoal = JSONUtilities.findString(json, "scoringGoal", "Difference");
		
		// The first mover opens with line placement, not a house removal.
		turnType = TT_LINE_1;
		lastLine = null;
	}

	@Override
	public String name() {
		return "Streetcar Suburb (line penalty=" + linePenalty + ")";
	}

	@Override
	public final List<ActionInstance> generateActions() {
		// A non-empty list built earlier for this state is returned as is.
		if (!actions.isEmpty()) {
			return actions;
		}
		ExtendedHexHex hex = (ExtendedHexHex) topology;
		
		switch (turnType) {
		case TT_HOUSE:
			for (int cell : topology.liveCells()) {
				if (isHouse(cell) && canRemove(cell)) {
					actions.add(new Remove(cell));
				}
			}
			break;
			
		case TT_LINE_1:
			for (Edge edge : hex.edges) {
				if (isLegalLinePlacement(edge)) {
					actions.add(new AddLine(edge));
				}
			}
			break;

		case TT_LINE_2:
			// Only edges sharing an endpoint with lastLine are offered; lastLine itself fails the
			// legality test because it is already owned.
			for (Vertex vertex: lastLine.neighbourVertices) {
				for (Edge edge : vertex.neighbourEdges) {
					if (isLegalLinePlacement(edge)) {
						actions.add(new AddLine(edge));
					}
				}
			}
			break;
		}
		
		// With nothing legal, a pass is offered; in the house phase that pass ends the game.
		if (actions.isEmpty()) {
			actions.add(new ForcedPass());
		}
		return actions;
	}

	private final boolean isHouse(int cell) {
		return board[cell] > 0 && board[cell] <= 4;
	}

	/**
	 * A house can be removed only while no neighbouring cell holds a building.
	 */
	private final boolean canRemove(int cell) {
		boolean canRemove = true;
		for (int ncell: topology.neighbours()[cell]) {
			if (isBuilding(ncell)) {
				canRemove = false;
			}
		}
		return canRemove;
	}

	private final boolean isBuilding(int cell) {
		return board[cell] >= 5;
	}

	/**
	 * The edge must be free, and no edge at either of its endpoints may belong to the opponent
	 * (mover^0b11 maps 1 to 2 and 2 to 1), so the two players' networks never meet at a vertex.
	 */
	private final boolean isLegalLinePlacement(Edge edge) {
		if (llines[edge.id] != 0) {
			return false;
		}
		for (Vertex vertex : edge.neighbourVertices) {
			for (Edge e : vertex.neighbourEdges) {
				if (llines[e.id] == (mover ^ 0b11)) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public final void applyAction(ActionInstance ai) {
		// Removes the keys of the mover, the phase and the lastLine marker before anything
		// changes; the same three keys are added back from the new state at the end.
		hash ^= phashes[mover];
		hash ^= tthashes[turnType];
		if (lastLine != null) {
			hash ^= linehashes[0][lastLine.id];
		}

		if (ai.isPass()) {
			switch (turnType) {
			case TT_HOUSE:
				// A pass in the house phase means no house can be removed, which ends the game.
				calcWinner();
				break;

			case TT_LINE_1:
			case TT_LINE_2:
				// A pass in either line phase hands the turn to the next player's house phase.
				advp();
				break;
			}
		} else {
			switch (turnType) {
			case TT_HOUSE: {
				Remove remove = (Remove) ai;
				int house = board[remove.cell()];
				hash ^= hashes[house][remove.cell()];
				board[remove.cell()] = 0;
				// Swaps the key for the old investment count for the key of the new count.
				hash ^= invhashes[mover][house][investments[mover][house]];
				investments[mover][house]++;
				hash ^= invhashes[mover][house][investments[mover][house]];
				
				// third house in the middle: build!
				build(remove.cell());
				// The removed cell is now empty, so it can become a building; for neighbours,
				// build returns at once unless the neighbour is empty.
				for (int ncell: topology.neighbours()[remove.cell()]) {
					build(ncell);
				}

				// The same player goes on to lay lines.
				turnType = TT_LINE_1;
				lastLine = null;
				break;
			}

			case TT_LINE_1: {
				AddLine line = applyAddLine(ai);

				// must repeat, but not in the same place
				turnType = TT_LINE_2;
				lastLine = line.edge;
				break;
			}

			case TT_LINE_2: {
				applyAddLine(ai);

				advp();
				break;
			}

			}
		}

		if (lastLine != null) {
			hash ^= linehashes[0][lastLine.id];
		}
		hash ^= tthashes[turnType];
		hash ^= phashes[mover];
	}

	private final AddLine applyAddLine(ActionInstance ai) {
		AddLine line = (AddLine) ai;
		// Sets the owner key and records the cells around both endpoints as connected for the
		// mover.
		hash ^= linehashes[mover][line.edge.id];
		llines[line.edge.id] = mover;
		for (Vertex vertex : line.edge.neighbourVertices) {
			for (Cell cell : vertex.neighbourCells) {
				connected[mover].set(cell.cellId);
			}
		}
		return line;
	}

	private final void calcWinner() {
		int[] scores = calcScores();
		if (scores[1] > scores[2]) {
			winner = 1;
		} else if (scores[2] > scores[1]) {
			winner = 2;
		} else {
			// The tie-break multiplies each colour's investment by its connected height, sorts
			// each player's values ascending and compares them from the largest down. For example,
			// p1 {0,6,2,0,3} sorts to {0,0,2,3,6} and p2 {0,6,1,0,4} sorts to {0,0,1,4,6}; index 4
			// ties at 6 and index 3 gives 3<4, so p2 wins.
			int counts[][] = countBuildings();
			for (int who = 1; who <= numPlayers; who++) {
				for (int col = 1; col <= 4; col++) {
					counts[who][col] *= investments[who][col];
				}
			}
			Arrays.sort(counts[1]);
			Arrays.sort(counts[2]);
			for (int idx = 4; idx > 0 && winner == 0; idx--) {
				if (counts[1][idx] > counts[2][idx]) {
					winner = 1;
				} else if (counts[2][idx] > counts[1][idx]) {
					winner = 2;
				}
			}
		}
		// An unbroken tie becomes -1, a draw; chashes is indexed by winner+1, giving 0 for a draw
		// and 2 or 3 for a player.
		if (winner == 0) {
			winner = -1;
		}hash ^= chashes[winner + 1];
	}
	
	/**
	 * Score is the sum over colours of investment times total connected building height, minus
	 * linePenalty per separate line network. For example, 2 blue houses with connected blue
	 * heights 3+1 give 8, and two networks at penalty 10 subtract 20, for a score of -12.
	 */
	private int[] calcScores() {
		int[] scores = new int[numPlayers + 1];
		int counts[][] = countBuildings();
		for (int who = 1; who <= 2; who++) {
			for (int col = 1; col <= 4; col++) {
				scores[who] += investments[who][col] * counts[who][col];
			}
			
			int lineCount = countLines(who);
			scores[who] -= linePenalty * lineCount;
		}
		return scores;
	}
	
	// count separately for differing colours
	private final int[][] countBuildings() {
		// A building counts for every player connected to it, so both players can score the same
		// building.
		int[][] counts = new int[numPlayers + 1][5];

		for (int cell : topology.liveCells()) {
			if (isBuilding(cell)) {
				if (connected[1].get(cell)) {
					counts[1][colour(cell)] += height(cell);
				}
				if (connected[2].get(cell)) {
					counts[2][colour(cell)] += height(cell);
				}
			}
		}

		return counts;
	}

	/**
	 * Uses the same arithmetic as calcScores and appends each player's name and score on its own
	 * line.
	 */
	private String summariseScores() {
		StringBuilder sb = new StringBuilder();

		int[] scores = new int[numPlayers + 1];
		int counts[][] = countBuildings();
		for (int who = 1; who <= 2; who++) {
			sb.append("\n").append(getPlayerName(who)).append(": ");
			for (int col = 1; col <= 4; col++) {
				scores[who] += investments[who][col] * counts[who][col];
			}
			
			int lineCount = countLines(who);
			scores[who] -= linePenalty * lineCount;
			
			sb.append(scores[who]);
		}
		
		return sb.toString();
	}

	// count distinct lines
	private int countLines(int who) {
		ExtendedHexHex hex = (ExtendedHexHex) topology;
		Set<Edge> all = new HashSet<>();
		for (int eid = 0; eid < llines.length; eid++) {
			if (llines[eid] == who) {
				all.add(hex.edges.get(eid));
			}
		}
		int count = 0;
		while (all.size() > 0) {
			count++;
			removeChain(all, all.iterator().next());
		}
		return count;
	}
	
	/**
	 * Recursion stops at edges not in the set (the other player's, unowned or already removed);
	 * depth can reach the number of owned edges.
	 */
	private void removeChain(Set<Edge> all, Edge next) {
		if (!all.remove(next))
			return;
		for (Vertex vertex: next.neighbourVertices) {
			for (Edge e: vertex.neighbourEdges) {
				removeChain(all, e);
			}
		}
	}

	/**
	 * Builds only on an empty cell with exactly three house neighbours. For example, colours 1,2,4
	 * give height 1 colour 3, which is value 7; colours 2,2,4 give height 2 colour 2, which is
	 * value 10.
	 */
	private void build(int cell) {
		if (board[cell] != 0)
			return;
		int counts[] = new int[5];
		int total = 0;
		for (int ncell: topology.neighbours()[cell]) {
			if (isHouse(ncell)) {
				counts[board[ncell]]++;
				total++;
			}
		}
		if (total != 3)
			return;
		// With three houses, at most one colour can reach a count of two or three.
		for (int col = 1; col <= 4; col++) {
			if (counts[col] == 3) {
				board[cell] = toBuilding(3, col);
				hash ^= hashes[board[cell]][cell];
				return;
			}
			if (counts[col] == 2) {
				board[cell] = toBuilding(2, col);
				hash ^= hashes[board[cell]][cell];
				return;
			}
		}
		// Three distinct colours out of four leave exactly one colour absent, and that colour is
		// built.
		for (int col = 1; col <= 4; col++) {
			if (counts[col] == 0) {
				board[cell] = toBuilding(1, col);
				hash ^= hashes[board[cell]][cell];
				return;
			}
		}
	}
	
	private static final int toBuilding(int height, int colour) {
		return 4 * height + colour;
	}
	
	// height 1 .. 3
	private final int height(int cell) {
		// For example, value 11 gives (10)>>2 = 2 as the height, and 11-8 = 3 as the colour.
		return (board[cell] - 1) >> 2;
	}

	// colour 1 .. 4
	private final int colour(int cell) {
		return board[cell] - 4 * height(cell);
	}

	private void advp() {
		advancePlayer();
		lastLine = null;
		turnType = TT_HOUSE;
	}

	@Override
	public final List<Skin> skins() {
		List<Skin> skins = super.skins();
		skins.add(new HouseSkin());
		skins.add(new BuildingSkin());
		skins.add(new BarrierSkin());
		skins.add(new UndecoratedHouseSkin());
		return skins;
	}
	
	@Override
	public String getPlayerName(int who) {
		return (who == 1) ? "Red" : "Purple";
	}
	
	@Override
	public String stateDescription(ViewerType viewerType, int who) {
		String s = summariseScores();
		if (isTerminal()) {
			return super.stateDescription() + s;
		}
		switch (turnType) {
		case TT_HOUSE:
			return getOwnerName() + " to remove a house" + s;
		case TT_LINE_1:
		case TT_LINE_2:
			return getOwnerName() + " to add a line" + s;
		default:
			return super.stateDescription() + s;
		}
	}
	
	@Override
	public List<DrawableItem> drawables(ViewerType viewerType, int who,
			Object resolver) {
		List<DrawableItem> drawables = super.drawables(resolver);

		ExtendedHexHex hex = (ExtendedHexHex) topology;

		// lines below houses
		for (int cell : topology.liveCells()) {
			// Each edge holding a line is drawn at the cell edgeToLineCell gives, keyed by owner
			// and direction.
			for (int direction = 0; direction < 6; direction++) {
				Edge edge = hex.cellAndDirectionToEdge[cell][direction];
				if (edge != null && llines[edge.id] != 0) {
					int lcell = edgeToLineCell(edge);
					drawables.add(new DrawableItem(lcell, BarrierSkin.key(llines[edge.id], direction)));
				}
			}
		}
		
		// remaining houses
		for (int cell : topology.liveCells()) {
			if (board[cell] != 0 && isHouse(cell)) {
				// Removable houses use HouseSkin, and houses blocked by a neighbouring building
				// are drawn undecorated.
				if (canRemove(cell)) {
					drawables.add(new DrawableItem(cell, HouseSkin.key(board[cell])));
				} else {
					drawables.add(new DrawableItem(cell, UndecoratedHouseSkin.key(board[cell])));
				}
			}
		}
		
		// buildings on top of houses
		for (int cell : topology.liveCells()) {
			if (board[cell] != 0 && isBuilding(cell)) {
				drawables.add(new DrawableItem(cell, BuildingSkin.key(
						colour(cell), height(cell))));
			}
		}
		
		// houses collected by each player, with counts
		int p1Cells[] = new int[] {
				topology.calcCellId(0, 4),
				topology.calcCellId(0, 5),
				topology.calcCellId(1, 4),
				topology.calcCellId(1, 3)
		};
		for (int col = 1; col <= 4; col++) {
			if (investments[1][col] > 0) {
				int cell = p1Cells[col - 1];
				drawables.add(new DrawableItem(cell, UndecoratedHouseSkin
						.key(col)));
				drawText(drawables, (Drawer)resolver, Integer.toString(investments[1][col]), cell, Colours.RED.getColour());
			}
			if (investments[2][col] > 0) {
				// Player 2's tally cells mirror player 1's by cell index, cellCount-1-id.
				int cell = topology.cellCount() - 1 - p1Cells[col - 1];
				drawables.add(new DrawableItem(cell, UndecoratedHouseSkin
						.key(col)));
				drawText(drawables, (Drawer)resolver, Integer.toString(investments[2][col]), cell, Colours.PURPLE.getColour());
			}
		}

		return drawables;
	}
	
	@Override
	protected void drawText(List<DrawableItem> result, Drawer drawer,
			String text, int cell, Color colour) {
		// The rendered text image is cached in the drawer by text and colour, so repeated counts
		// reuse it.
		String key = text + "#" + colour.getRGB();
		if (!drawer.containsKey(key)) {
			BufferedImage bi = FontUtilities.createShadowedText(
					text, 1.0, colour, drawer.cellSize(), drawer.cellSize());
			drawer.add(key, new ImageSet(-bi.getWidth() / 2, -bi.getHeight() / 2,
					16, bi));
		}
		result.add(new DrawableItem(cell, key));
	} 
	
	@Override
	public int[] getOwnedPieceCounts() {
		int[] counts = new int[numPlayers+1];
		
		for (int who = 1; who <= 2; who++) {
			for (int count : investments[who]) {
				counts[who] += count;
			}
		}
		
		for (int owner : llines) {
			if (owner != 0) {
				counts[owner]++;
			}
		}
		
		return counts;
	}

	@Override
	public final void initHashes(int pieceDim, int boardDim, int playerDim) {
		Random r = HashGenerator.classRng(getClass());
		ExtendedHexHex hex = (ExtendedHexHex) topology;
		// 17 board keys cover cell values 0..16, 14 investment keys cover counts 0..13, 3 phase
		// keys cover the phases, and chashes has playerDim+2 entries for winner+1.
		hashes = HashGenerator.hashArray2D(r, 17, boardDim);
		invhashes = HashGenerator.hashArray3D(r, playerDim, 5, 14); 
		tthashes = HashGenerator.hashArray1D(r, 3);
		linehashes = HashGenerator.hashArray2D(r, pieceDim, hex.edges.size());
		phashes = HashGenerator.hashArray1D(r, playerDim);
		chashes = HashGenerator.hashArray1D(r, playerDim + 2);
	}

	@Override
	public void nullMove() {
		defaultNullMove();
	}

	final int edgeToLineCell(Edge edge) {
		// Looks up the line-drawing cell for an edge in the board skin's extras map.
		return ((StreetcarBoard)skin).extras.get(edge);
	}

	@Override
	public int compare(int aIndex, int bIndex) {
		// Applies each action to its own copy and compares the resulting scores; the result is
		// positive when b scores better, so an ascending sort puts the better action first.
		StreetcarGame gameA = new StreetcarGame(this);
		gameA.applyNthAction(aIndex);
		StreetcarGame gameB = new StreetcarGame(this);
		gameB.applyNthAction(bIndex);

		int[] scoresB = gameB.calcScores();
		int[] scoresA = gameA.calcScores();
		
		if (scoringGoal.equals("Difference")) {
			// maximise my score and minimise the opponent's
			return (scoresB[mover] - scoresB[mover ^ 0b11]) - (scoresA[mover] - scoresA[mover ^ 0b11]);
		} else {
			// maximise my score
			return scoresB[mover] - scoresA[mover];
		}
	}
}
