/*
 * Runs a two-player placement game on a hex board where each cell carries a number from 1 to 6. A
 * turn begins by picking any empty cell, whose number sets how many stones go on empty cells of
 * that same number. init lays out the numbers (fixed, symmetric random or unconstrained random)
 * and fixes the first turn as one stone on a 2. generateActions and applyNthAction then share the
 * bitboards, selectedNumber and movesRemaining, and XOR the Zobrist hash out and back in around
 * each move. Once no empty cell remains, players are ranked by their counts of connected groups,
 * compared from the largest size down.
 */
package game.nick_bentley.strands;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Add;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;
import aiai.core.utility.bitboard.BitBoard2DUtils;
import aiai.core.utility.bitboard.Context2D;
import aiai.core.utility.bitboard.IBitBoard2D;
import aiai.core.utility.json.JSONUtilities;

import game.BaseGame;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Random;

public final class StrandsGame extends BaseGame
{
	
	// Number of each cell in the fixed layout (11x11 grid, row by row)
	private static final int[] PATTERN_1_6 = new int[]{
			0,0,0,0,0,6,5,5,5,5,6,
			0,0,0,0,5,3,3,3,3,3,5,
			0,0,0,5,3,2,2,2,2,3,5,
			0,0,5,3,2,2,2,2,2,3,5,
			0,5,3,2,2,2,2,2,2,3,5,
			6,3,2,2,2,1,2,2,2,3,6,
			5,3,2,2,2,2,2,2,3,5,0,
			5,3,2,2,2,2,2,3,5,0,0,
			5,3,2,2,2,2,3,5,0,0,0,
			5,3,3,3,3,3,5,0,0,0,0,
			6,5,5,5,5,6,0,0,0,0,0
	};
	
	// Cells of one sixth of the board; their values are copied to the other sectors via ROTATION
	private static final int[] SECTOR = new int[]{5,6,7,8,9,16,17,18,19,27,28,29,38,39,49};
	
	// Maps each cell to its position after a 60 degree rotation
	private static final int[] ROTATION = new int[] {
			0,0,0,0,0,55,45,35,25,15,5,
			0,0,0,0,66,56,46,36,26,16,6,
			0,0,0,77,67,57,47,37,27,17,7,
			0,0,88,78,68,58,48,38,28,18,8,
			0,99,89,79,69,59,49,39,29,19,9,
			110,100,90,80,70,60,50,40,30,20,10,
			111,101,91,81,71,61,51,41,31,21,0,
			112,102,92,82,72,62,52,42,32,0,0,
			113,103,93,83,73,63,53,43,0,0,0,
			114,104,94,84,74,64,54,0,0,0,0,
			115,105,95,85,75,65,0,0,0,0,0
	};
	
	//-------------------------------------------------------------------------
	
	private Context2D context;
	private IBitBoard2D[] board;				// board[0] = empty cells, board[`player`] = that player's cells
	private int selectedNumber;					// Number the current player must place on; 0 = free choice
	private int movesRemaining;					// Moves remaining this turn for the selectedNumber
	/**
	 * Indexed directly by selectedNumber and movesRemaining.
	 */
	private long[] hnumber;						// Random hash of number
	private long[] hremaining;					// Random hash of moves remaining
	/**
	 * Index 0 stays null; only numbers 1 to 6 get a colour.
	 */
	private Color[] COLOURS;
	
	/**
	 * Layout mode from the "randomPattern" setting: "fixed", "random" or "chaotic".
	 */
	private String randomPattern;
	/**
	 * Filled once in init and not written afterwards; numbers[0] gets cells whose value clamps to
	 * 0, which are never drawn or chosen.
	 */
	private IBitBoard2D[] numbers;				// numbers[`number` -> 1...6]
	
	//-------------------------------------------------------------------------

	public StrandsGame()
	{
	}
	
	//-------------------------------------------------------------------------

	@Override
	public final StrandsGame deepCopy()
	{
		return new StrandsGame(this);
	}
	
	/**
	 * Only the players' bitboards are deep-copied; the layout, hash tables, colours and context
	 * are shared by reference, since nothing after init writes into them.
	 */
	public StrandsGame(StrandsGame that)
	{
		super(that);
		context = that.context;
		board = new IBitBoard2D[that.board.length];
		for (int who = 0; who < board.length; ++who)
			if (that.board[who] != null)
				board[who] = that.board[who].deepCopy();
		selectedNumber = that.selectedNumber;
		movesRemaining = that.movesRemaining;
		randomPattern = that.randomPattern;
		numbers = that.numbers;
		hnumber = that.hnumber;
		hremaining = that.hremaining;
		COLOURS = that.COLOURS;
	}

	//-------------------------------------------------------------------------
	
	@Override
	public final void init(Object resolver, Object json) throws FactoryException 
	{
		super.init(resolver, json);
		
		// Defaults to "fixed" when the setting is absent.
		randomPattern = JSONUtilities.findString(json, "randomPattern", "fixed");
		System.out.println("randomPattern=="+randomPattern);
		
		// Set up the bitboard for manipulation of the game state
		context = new Context2D(topology.dimensions());
		// Slot 0 holds empty cells, so the array has one more entry than there are players.
		board = new IBitBoard2D[numPlayers+1];
		for (int who = 0; who < board.length; ++who)
			board[who] = context.createBitBoard2D();
		
		// Set the entire board as available moves
		for (int cell : topology.liveCells())
			board[0].set(cell);
		
		// Set the cells with the individual numbers
		numbers = new IBitBoard2D[7];
		for (int i = 0; i < numbers.length; i++) {
			numbers[i] = context.createBitBoard2D();
		}
		// Any other mode leaves all seven numbers boards empty, so no cell carries a number.
		switch (randomPattern) {
		case "random":
			symmetricSetup();
			break;
		case "fixed":
			// Fixed version -- create a fixed shape for the numbers
			for (int cell : topology.liveCells())
			{
				// The cell index is used directly as an index into PATTERN_1_6, so this layout
				// assumes the 11x11 cell numbering.
				numbers[PATTERN_1_6[cell]].set(cell);
			}
			break;
		case "chaotic":
			randomSetup();
			break;
		default:
			break;
		}

		// Colours for the numbers: evenly spaced hues, starting at red
		COLOURS = new Color[7];
		for (int i = 1; i <= 6; ++i) 
		{
			// Hue (i-1)/6 gives red for 1 and steps 60 degrees per number; for example, 4 gets hue
			// 0.5, which is cyan.
			COLOURS[i] = new Color(Color.HSBtoRGB((i-1.0f)/6.0f, 1.0f, 0.7f));
		}
		
		selectedNumber=2;		// First turn is a single placement on a "2" cell
		movesRemaining=1;
	}
	
	/**
	 * Seeded from seed, so the same seed always gives the same layout.
	 */
	private void symmetricSetup() 
	{
		// Build a random board, but symmetrical.
		Random r = new Random(seed);
		// Adding happens before shifting because + binds tighter than >>>; an 11-wide board gives
		// (11+1)>>>1 = 6.
		int boardSize = topology.dimensions()[0]+1 >>> 1;
		int[] distances = new int[topology.cellCount()];
		for (int cell : topology.liveCells())
		{
			// A cell with a zero-length ray gets 6, and one whose shortest ray has five cells gets
			// 1, so values rise from the middle outward.
			distances[cell] = boardSize - minDistance(cell);
		}
		// Tweak the values in SECTOR
		for (int cell : SECTOR)
		{
			// Corners keep their starting distance, which is 6 for a zero-length ray.
			if (isCorner(cell)) continue;
			int value = distances[cell];
			if (isEdge(cell)) { --value; }
			// A flip lowers the value only while it is above its threshold. With all four heads, 5
			// goes to 4 and then 3, and the later thresholds stop it there; 4 can drop to 2, and 2
			// or less is never lowered.
			if (r.nextBoolean() && value>2) --value;
			if (r.nextBoolean() && value>2) --value;
			if (r.nextBoolean() && value>3) --value;
			if (r.nextBoolean() && value>4) --value;
			if (value > 5) { value = 5; }		// Never higher than 5!
			// Write this value out to all of the rotated versions
			int pos = cell;
			// Writes the value at the cell and at each of the next five positions reached through
			// ROTATION; cells outside these chains keep their untweaked distance.
			for (int i=0; i<6; i++)
			{
				distances[pos] = value;
				pos = ROTATION[pos];
			}
		}
		// Now apply the distances to the numbers
		for (int cell : topology.liveCells())
		{
			// Clamps the value into 0..6 so that it always indexes numbers.
			numbers[Math.max(0,Math.min(distances[cell],6))].set(cell);
		}
	}
	
	/**
	 * Uses the same distance start as symmetricSetup, but tweaks every live non-corner cell
	 * independently with five flips whose thresholds are 2, 2, 3, 4 and 5.
	 */
	private void randomSetup() 
	{
		// Build a random board, but asymmetrical (no rotation)
		Random r = new Random(seed);
		int boardSize = topology.dimensions()[0]+1 >>> 1;
		int[] distances = new int[topology.cellCount()];
		for (int cell : topology.liveCells())
		{
			distances[cell] = boardSize - minDistance(cell);
		}
		// Tweak the distances
		for (int cell : topology.liveCells())
		{
			if (isCorner(cell)) continue;
			if (r.nextBoolean() && distances[cell]>2) { --distances[cell]; }
			if (r.nextBoolean() && distances[cell]>2) { --distances[cell]; }
			if (r.nextBoolean() && distances[cell]>3) { --distances[cell]; }
			if (r.nextBoolean() && distances[cell]>4) { --distances[cell]; }
			if (r.nextBoolean() && distances[cell]>5) { --distances[cell]; }
			// The cap runs after the flips, so an edge cell starting at 6 ends at 5 even when
			// every flip comes up tails.
			if (isEdge(cell) && distances[cell]>5) { distances[cell]=5; }
		}
		// Now apply the distances to the numbers
		for (int cell : topology.liveCells())
		{
			numbers[Math.max(0,Math.min(distances[cell],6))].set(cell);
		}
	}
	
	/**
	 * Treats a cell with exactly three neighbours as a corner; both random setups leave such cells
	 * untouched.
	 */
	private boolean isCorner(int cell)
	{
		if (topology.neighbours()[cell].length == 3) return true;
		return false;
	}

	/**
	 * Four neighbours marks an edge cell.
	 */
	private boolean isEdge(int cell)
	{
		if (topology.neighbours()[cell].length == 4) return true;
		return false;
	}
	
	/**
	 * Returns the length of the shortest radial ray. A cell with no rays returns
	 * Integer.MAX_VALUE, which makes its distance negative so that it clamps to number 0.
	 */
	private int minDistance(int cell)
	{
		int min = Integer.MAX_VALUE;
		for (int[] ray : topology.radials()[cell])
		{
			min = Math.min(ray.length, min);
		}
		return min;
	}
	
	//-------------------------------------------------------------------------
	
	@Override
	public String name()
	{
		return super.defaultName();
	}
	
	@Override
	public String getInitialStateDescription() {
		return super.getInitialStateDescription();
	}
	
	//-------------------------------------------------------------------------
	
	@Override
	public final List<ActionInstance> generateActions()
	{
		// Reuses the list already built for this state; applyNthAction clears it through
		// resetActions after each move.
		if (!actions.isEmpty())
			return actions;
			
		IBitBoard2D legal = getLegalMoves();
		for (int cell = legal.nextSetBit(0); cell >= 0; cell = legal.nextSetBit(cell+1))
		{
			actions.add(new Add(cell));
		}
		
		if (actions.isEmpty()) {
			// No legal placement: pass
			actions.add(new ForcedPass());
		}
		
		return actions;
	}
	
	/**
	 * With free choice (0), every empty cell is legal. Otherwise the empty cells are intersected
	 * with the chosen number's cells on a copy, so board[0] itself is not altered.
	 */
	private IBitBoard2D getLegalMoves()
	{
		if (selectedNumber==0) { 
			return board[0]; 
		} else {
			IBitBoard2D temp = board[0].deepCopy();
			temp.and(numbers[selectedNumber]);
			return temp;
		}
	}
	
	@Override
	public int numActions() 
	{
		// Counts only the cells behind the Add actions, so a lone ForcedPass counts as zero.
		return getLegalMoves().cardinality();
	}
	
	@Override
	public void applyNthAction(int n) 
	{
		// Kept so that the XOR difference can be stored in lastHashDelta at the end.
		long oldHash = hash;
		
		// Remove hashes
		hash ^= hnumber[selectedNumber];
		hash ^= hremaining[movesRemaining];
		hash ^= phashes[mover];
						
		// Place a piece
		int cell = getLegalMoves().nthSetBit(n);
		setCell(cell);
		
		// Set the remaining moves for this turn
		if (selectedNumber==0)
		{
			// On a free choice, the placed cell's number sets the turn length. Placing on a 4
			// leaves 3 more stones, while placing on a 1 leaves 0 and ends the turn at once.
			selectedNumber = findSelectedNumber(cell);
			movesRemaining = selectedNumber-1;
		}
		else
		{
			--movesRemaining;
		}
		
		// If the remaining moves cover all matching empty cells, fill them all at once
		IBitBoard2D sitesRemaining = getLegalMoves();
		// For example, choosing a 3 leaves 2 moves; if only one empty 3 remains, it is filled and
		// the turn ends. With no matching cell left, the empty loop still zeroes movesRemaining,
		// so the turn cannot stall.
		if (movesRemaining>0 && movesRemaining>=sitesRemaining.cardinality()) {
			for (int fill = sitesRemaining.nextSetBit(0); fill>=0; fill=sitesRemaining.nextSetBit(fill+1)) {
				setCell(fill);
			}
			movesRemaining=0;
		}
		
		// If no moves remaining, advance the player
		if (movesRemaining==0)
		{
			advancePlayer();
			// Reset after advancing, so the next player starts with a free choice.
			selectedNumber=0;
		}
		
		// If there are no empty cells left, the game is over
		if (board[0].isEmpty())
		{
			calcWinner();
		}
		
		// Calculate the new hashes
		hash ^= phashes[mover];
		hash ^= hremaining[movesRemaining];
		hash ^= hnumber[selectedNumber];

		// Update game history
		++this.histCount;
		lastHashDelta = oldHash ^ hash;
		resetActions();
	}

	/**
	 * The winner is decided at the largest island size where the players' counts differ. If Black
	 * has islands of 5 and 2 and White has 5 and 3, size 5 ties and White wins at size 3. A full
	 * tie assigns no winner here.
	 */
	private void calcWinner() {
		int[][] scores = calcScores();
		
		// Compare island counts per size, starting with the biggest island size
		for(int s=scores[1].length-1;s>=1;--s) {
			if (scores[1][s]>scores[2][s]) { 
				winner=1; break; 
				}
			if (scores[2][s]>scores[1][s]) { 
				winner=2; break;
				}		
		}
	}

	/**
	 * Each pass takes the lowest remaining stone and grows it over that player's stones with
	 * accreteHex. It then removes the island from the working copy and counts one island of that
	 * size. Only players 1 and 2 are scored.
	 */
	private int[][] calcScores() {
		// scores[who][size] = number of connected islands of that size
		int[][] scores = new int[numPlayers+1][topology.liveCells().length];
		for (int who = 1; who <= 2; ++who) {
			IBitBoard2D temp = board[who].deepCopy();
			while (!temp.isEmpty()) {
				int cell = temp.nextSetBit(0);
				IBitBoard2D island = context.createBitBoard2D(cell);
				BitBoard2DUtils.accreteHex(context, island, board[who]);
				temp.andNot(island);
				scores[who][island.cardinality()]++;
			}
		}
		return scores;
	}

	/**
	 * Changes only the hash and the bitboards; callers handle movesRemaining and the turn.
	 */
	private void setCell(int cell) {
		// Set the cell on the bitboard
		hash ^= hashes[mover][cell];
		board[0].clear(cell);
		board[mover].set(cell);
	}
	
	/**
	 * Searches from 6 down and returns the first number whose board holds the cell; a cell on none
	 * of boards 1 to 6 throws.
	 */
	private int findSelectedNumber(int cell) {
		// Find this cell in the bitsets
		for (int i=numbers.length-1; i>=1;--i) {
			if (numbers[i].get(cell)) 
				return i;
		}
		throw new UnsupportedOperationException("Invalid number");
	}
	
	@Override
	public void applyActionOrIndex(int n, ActionInstance action) {
		// The action object is ignored, and the move is applied from its index alone.
		applyNthAction(n);
	}
	
	@Override
	public final void applyAction(ActionInstance ai)
	{
		// Moves are applied only by index, through applyActionOrIndex.
		throw new UnsupportedOperationException("Can't get here!");
	}
	
	//-------------------------------------------------------------------------
	
	@Override
	public final List<Skin> skins() 
	{
		List<Skin> skins = super.skins();
		skins.add(new PieceSkin());
		return skins;
	}
	
	@Override
	public String stateDescription(ViewerType viewerType, int viewer) {
		// Lists each player's islands from the largest size down as size x count, with a trailing
		// comma. For example, "3x1,1x2," is one island of three and two single stones.
		int[][] scores = calcScores();
		StringBuilder sb = new StringBuilder();
		for (int who = 1; who <= 2; ++who) {
			sb.append(getPlayerName(who)).append(": ");
			for (int s=scores[1].length-1;s>=1;--s) {
				if (scores[who][s]>0) sb.append(s).append("x").append(scores[who][s]).append(",");
			}
			sb.append("\n");
		}
		if (this.isTerminal()) {
			sb.append(super.stateDescription());
		}
		return sb.toString();
	}
	
	@Override
	public String getPlayerName(int who) 
	{
		return who == 1 ? "Black" : "White";
	}
	
	@Override
	public List<DrawableItem> drawables(ViewerType viewerType, int viewer, Object resolver) 
	{
		List<DrawableItem> drawables = super.drawables(resolver);
		// Number labels are added first, so the stones follow them in the list.
		for (int n=1; n<numbers.length; n++)
		{
			for (int cell = (numbers[n]).nextSetBit(0); cell >= 0; cell = numbers[n].nextSetBit(cell+1))
			{
				drawText(
						drawables,
						(Drawer) resolver,
						"" + n,
						cell,
						(COLOURS[n]));
			}
		}
		for (int who = 1; who <= numPlayers; ++who) 
		{
			for (int cell = board[who].nextSetBit(0); cell >= 0; cell = board[who].nextSetBit(cell+1))
			{
				drawables.add(new DrawableItem(cell, PieceSkin.key(who)));
			}
		}
		return drawables;
	}
	
	@Override
	protected void drawText(List<DrawableItem> result, Drawer drawer, String text, int cell, Color color)
	{
		// The key combines text and RGB, so each number and colour pair is rendered once and then
		// reused from the drawer.
		String key = text + "#" + color.getRGB();
		if (!drawer.containsKey(key))
		{
			// Labels take 90 percent of the cell size.
			int cellSize = drawer.cellSize() * 9 / 10;
			
			BufferedImage bi3 = FontUtilities.createTextImage(text, 1.0, Color.WHITE, cellSize, cellSize);
			// A white copy shifted 2 pixels up-left and a black copy shifted 2 pixels down-right
			// are added before the centred coloured face, framing it in light and dark.
			drawer.add(key + ".hi", new ImageSet(-bi3.getWidth() / 2 - 2, -bi3.getHeight() / 2 - 2, 16, bi3));
			
			BufferedImage bi = FontUtilities.createTextImage(text, 1.0, Color.BLACK, cellSize, cellSize);
			drawer.add(key + ".lo", new ImageSet(-bi.getWidth() / 2 + 2, -bi.getHeight() / 2 + 2, 16, bi));

			BufferedImage bi2 = FontUtilities.createTextImage(text, 1.0, color, cellSize, cellSize);
			drawer.add(key + ".f", new ImageSet(-bi2.getWidth() / 2, -bi2.getHeight() / 2, 16, bi2));
		}
		
		result.add(new DrawableItem(cell, key + ".hi"));
		result.add(new DrawableItem(cell, key + ".lo"));
		result.add(new DrawableItem(cell, key + ".f"));
		
	}
	
	//-------------------------------------------------------------------------
	
	@Override
	public int[] getOwnedPieceCounts()
	{
		// Entry 0 counts empty cells; each later entry counts one player's stones.
		final int[] counts = new int[board.length];
		
		for (int i = 0; i < board.length; ++i)
		{
			if (board[i] != null)
				counts[i] = board[i].cardinality();
		}
		
		return counts;
	}
	
	//-------------------------------------------------------------------------
	
	@Override
	public final void initHashes(final int pieceDim, final int boardDim, final int playerDim)
	{
		final Random r = HashGenerator.classRng(getClass());
		hashes = HashGenerator.hashArray2D(r, pieceDim, boardDim);
		phashes = HashGenerator.hashArray1D(r, playerDim);
		chashes = HashGenerator.hashArray1D(r, playerDim+2);
		// Ten entries each cover selectedNumber values 0 to 6 and movesRemaining values 0 to 5.
		hnumber = HashGenerator.hashArray1D(r, 10);
		hremaining = HashGenerator.hashArray1D(r, 10);
	}

	@Override
	public void nullMove()
	{
		defaultNullMove();
	}
}
