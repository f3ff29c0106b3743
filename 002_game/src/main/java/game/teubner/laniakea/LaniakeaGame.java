/*
 * Runs a two-player race game on a grid of six rows of eight cells, in phases held in turnType.
 * Players first lay 24 two-cell tiles, pick the kind of tile left off, and choose colours. After
 * that they alternate turns of two piece moves and then slide the spare tile into a row. Each cell
 * packs its pieces as 2-bit colour codes in one int, and -1 marks a turtle. generateActions lists
 * the legal actions for the current phase, and applyAction performs one while XOR-updating the
 * hash around every value it changes. lastFrom and lastTo carry the previous move between calls,
 * and calcHeuristics scores positions for minimax search.
 */
package game.teubner.laniakea;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.action.hashless.Option;
import aiai.core.action.hashless.Translate;
import aiai.core.domain.game.MinimaxGame;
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

import game.BaseGame;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class LaniakeaGame extends BaseGame implements MinimaxGame
{
	/**
	 * Entry cells for each colour: colour 1 enters on cells 0–7 and colour 2 on cells 40–47; index
	 * 0 is unused because colours are 1 and 2.
	 */
	private static final int BEACHES[][] = // entry cells per colour
	{
		null,
		{0, 1, 2, 3, 4, 5, 6, 7},
		{40, 41, 42, 43, 44, 45, 46, 47},
	};
	/**
	 * Radial direction that leads off the board into that colour's goal; running off any other
	 * edge sends the piece back to start instead.
	 */
	private static final int FWD[] = {-1, 0, 2}; // goal direction per colour
	/**
	 * A turtle cell takes no pieces, and calcHeight reports it as height 0.
	 */
	private static final int TURTLE = -1;
	///////////////////////////////////////////////
	private static final int TT_TILE_BOARD = 0;
	private static final int TT_TILE_OFF = 1;
	private static final int TT_CHOOSE_SIDES = 2;
	private static final int TT_MOVE_1 = 3;
	private static final int TT_MOVE_2 = 4;
	private static final int TT_SLIDE = 5;
	///////////////////////////////////////////////
	private static final int LAST_IDX = 64;

	/**
	 * Indexed by colour 1 or 2; five goals win.
	 */
	private int[] goals; // goals scored per colour
	/**
	 * off[n] counts spare tiles with n turtles; after setOffType exactly one entry is 1.
	 */
	private int[] off; // tiles off the board, by number of turtles
	/**
	 * Pieces of each colour waiting to be brought on; starts at 8 and grows when pieces return to
	 * start.
	 */
	private int[] offPieces;
	/**
	 * The top piece sits in the lowest 2 bits and 0 is empty, so orange then blue gives (1<<2)|2 =
	 * 6.
	 */
	private int[] board; // piece stacks per cell, or TURTLE
	/**
	 * Holds a TT_ code, which also indexes tthashes, so the codes must stay 0 to 5.
	 */
	private int turnType;
	/**
	 * Colour of the side to move, 1 or 2; advp flips it together with the mover.
	 */
	int colour; // current colour
	///////////////////////////////////////////////
	private long tthashes[]; // hashes for turnType
	/**
	 * Source and target of the previous move in this turn; -1 means none or an end off the board.
	 */
	private int lastFrom;
	private int lastTo;
	/**
	 * Indexed [count][type], so a count must not exceed 12, the highest of the 13 rows made in
	 * initHashes.
	 */
	private long[][] offhashes; // hashes for off
	private long[][] ophashes; // hashes for offPieces
	private long[][] ghashes; // hashes for goals;

	public LaniakeaGame() {}

	@Override
	public final LaniakeaGame deepCopy()
	{
		return new LaniakeaGame(this);
	}

	/**
	 * Copies the mutable arrays but shares the hash tables, which nothing here writes after
	 * initHashes.
	 */
	public LaniakeaGame(LaniakeaGame that)
	{
		super(that);
		off = that.off.clone();
		offPieces = that.offPieces.clone();
		board = that.board.clone();
		goals = that.goals.clone();
		colour = that.colour;
		turnType = that.turnType;
		lastFrom = that.lastFrom;
		lastTo = that.lastTo;
		tthashes = that.tthashes;
		offhashes = that.offhashes;
		ophashes = that.ophashes;
		ghashes = that.ghashes;
	}

	@Override
	public final void init(Object resolver, Object json) throws FactoryException
	{
		super.init(resolver, json);
		// The 28 tiles by turtle count: 11 blank, 12 with one turtle and 5 with two; laying 24
		// leaves 4.
		off = new int[]{11, 12, 5};
		offPieces = new int[]{0, 8, 8};
		board = new int[topology.cellCount()];
		goals = new int[numPlayers + 1];
		turnType = TT_TILE_BOARD;
		lastFrom = -1;
		lastTo = -1;
		// Colour 1 moves first once sides are chosen.
		colour = 1;
	}

	@Override
	public final List<ActionInstance> generateActions()
	{
		if (!actions.isEmpty()) return actions;
		switch(turnType)
		{
		case TT_TILE_BOARD:
		{
			// Tiles are laid in order, four per row of eight cells; at histCount 9 the tile covers
			// cells 18–19 in row 2, column 1.
			int tcell = 2 * histCount;
			int row = histCount / 4, col = histCount & 3, blanksSoFar = 0;
			for (int c = 0; c < col; c++)
			{
				int cell = 8 * row + 2 * c;
				// Counts the blank tiles, with no turtle on either cell, laid earlier in this row.
				if (board[cell] != TURTLE && board[cell + 1] != TURTLE) blanksSoFar++;
			}
			// last tile of a row without a blank tile has to be blank
			if (col != 3 || blanksSoFar != 0)
			{
				// Keeps one blank in reserve for each later row; in row 0 a blank is offered only
				// while more than 5 remain.
				int required = 6 - row - 1;
				if (off[0] > required        ) actions.add(new AddTile(tcell, 0));
				// Codes 1 and 2 put a single turtle on the first or the second cell, so both draw
				// from off[1].
				if (off[1] > 0               ) actions.add(new AddTile(tcell, 1));
				if (off[1] > 0               ) actions.add(new AddTile(tcell, 2));
				if (off[2] > 0)                actions.add(new AddTile(tcell, 3));
				break;
			}
			if (off[0] > 0) actions.add(new AddTile(tcell, 0));
			break;
		}
		case TT_TILE_OFF:
			// The choice fixes which kind of tile stays off; code 3 stands for the two-turtle
			// kind.
			if (off[0] > 0) actions.add(new AddTile(-1, 0));
			if (off[1] > 0) actions.add(new AddTile(-1, 1));
			if (off[2] > 0) actions.add(new AddTile(-1, 3));
			break;
		case TT_CHOOSE_SIDES:
			// The option values are the colour numbers that applyAction reads back.
			actions.add(new Option(1, "Play Orange"));
			actions.add(new Option(2, "Play Blue"));
			break;
		case TT_MOVE_1: // fall through
		case TT_MOVE_2:
			// try moving some pieces
			for (int cell : topology.liveCells())
			{
				// Only the top piece moves, and it travels exactly as many cells as its stack is
				// high.
				if ((board[cell] & 3) != colour) continue;
				int ht = calcHeight(board[cell]);
				boolean remove = false;
				for (int d = 0; d < 4; d++)
				{
					int[] ray = topology.radials()[cell][d];
					// Too few cells remain: the forward edge scores a goal, and any other edge
					// flags the piece for return to start.
					if (ray.length < ht)
					{
						if (d == FWD[colour]) actions.add(new ScoreGoal(cell));
						else remove = true;
					}
					else
					{
						int to = ray[ht - 1];
						// Stops the second move from reversing the first; advp resets lastFrom and
						// lastTo between turns.
						if (  cell != lastTo || to != lastFrom)
						if (board[to] != TURTLE)
						if (calcHeight(board[to]) < 3)
						{
							boolean isLegal = true;
							// Every cell passed before the landing cell must be no higher than the
							// moving stack.
							for (int i = 0; i < ht - 1; i++)
							if (calcHeight(board[ray[i]]) > ht)
							{
								isLegal = false;
							}
							if (isLegal) actions.add(new Translate(cell, to));
						}
					}
				}
				if (remove)
				if (cell != lastTo || -1 != lastFrom)
				actions.add(new BackToStart(cell));
			}
			// try bring on pieces
			if (offPieces[colour] > 0)
			{
				for (int to : BEACHES[colour])
				{
					// Excludes the entry cell that the last move left for an off-board end.
					if (to != lastFrom || -1 != lastTo)
					if (board[to] != - 1)
					if (calcHeight(board[to]) < 3)
					{
						actions.add(new BringOn(to));
					}
				}
			}
			break;
		case TT_SLIDE:
			// Names the spare tile's turtle count, taken from the single off entry left at 1.
			int offType = off[0] > 0 ? 0 : off[1] > 0 ? 1 : 2;
			// When the second move ended on the board, only that cell's row can take the slide;
			// after a goal the target is -1 and every row is offered.
			int sRow = lastTo >= 0 ? topology.getCell(lastTo).gridPos[1] : 0;
			int eRow = lastTo >= 0 ? topology.getCell(lastTo).gridPos[1] + 1 : topology.dimensions()[1];
			switch(offType)
			{
			case 0:
				for (int row = sRow; row < eRow; row++)
				{
					actions.add(new Slide(row, 0, 0));
					actions.add(new Slide(row, 1, 0));
				}
				break;
			case 1:
				for (int row = sRow; row < eRow; row++)
				{
					actions.add(new Slide(row, 0, 1));
					// A one-turtle spare may be slid in with its turtle on either cell.
					actions.add(new Slide(row, 1, 1));
					actions.add(new Slide(row, 0, 2));
					actions.add(new Slide(row, 1, 2));
				}
				break;
			case 2:
				for (int row = sRow; row < eRow; row++)
				{
					actions.add(new Slide(row, 0, 3));
					actions.add(new Slide(row, 1, 3));
				}
				break;
			}
			break;
		}
		// With nothing legal the side must pass, which applyAction treats as a loss.
		if (actions.isEmpty()) actions.add(new ForcedPass());
		return actions;
	}

	/**
	 * One piece fits in 2 bits (at most 3) and two in 4 bits (at most 15); empty cells and TURTLE
	 * give 0.
	 */
	static int calcHeight(int val)
	{
		if (val <=  0) return 0;
		if (val <=  3) return 1;
		if (val <= 15) return 2;
		return 3;
	}

	@Override
	public final void applyAction(ActionInstance ai)
	{
		// Mover and phase keys are XORed out here and back in at the end, so changes made in
		// between are reflected in the hash.
		hash ^= phashes[mover];
		hash ^= tthashes[turnType];
		if (ai.isPass())
		{
			// Players are 1 and 2, so ^3 gives the win to the opponent.
			winner = mover ^ 3;
			hash ^= chashes[mover + 2];
			return;
		}
		int from = ai.fromCell(this);
		int to = ai.toCell(this);
		// Off-board ends, such as goal and home cells, are stored as -1.
		if (from >= topology.cellCount()) from = -1;
		if (to   >= topology.cellCount()) to = -1;
		switch(turnType)
		{
		case TT_TILE_BOARD:
			AddTile at = (AddTile) ai;
			// The turtle count selects the off entry, whose key is hashed out before the decrement
			// and back in after it.
			int cell = at.cell(), tile = at.tile, type = Integer.bitCount(tile);
			hash ^= offhashes[off[type]][type];
			off[type]--;
			hash ^= offhashes[off[type]][type];
			if ((tile & 1) != 0) board[cell]     = TURTLE; // turtle on first cell of tile
			if ((tile & 2) != 0) board[cell + 1] = TURTLE; // turtle on second cell of tile
			// Keys are indexed by 1 + cell value, so TURTLE uses row 0.
			hash ^= hashes[1 + board[cell]    ][cell];
			hash ^= hashes[1 + board[cell + 1]][cell + 1];
			// Slot 23 is the last one, row 5, column 3.
			if (histCount == 23) turnType = TT_TILE_OFF;
			break;
		case TT_TILE_OFF:
			// Leaves one tile of the chosen kind as the spare.
			setOffType(Integer.bitCount(((AddTile) ai).tile));
			advancePlayer();
			turnType = TT_CHOOSE_SIDES;
			break;
		case TT_CHOOSE_SIDES:
			colour = ((Option) ai).choice();
			hash ^= chashes[colour];
			// Picking colour 2 passes the move to the opponent and flips colour back to 1, so
			// colour 1 moves first.
			if (colour != 1) advp();
			turnType = TT_MOVE_1;
			break;
		case TT_MOVE_1:
		case TT_MOVE_2:
			boolean offside = false;
			switch(ai.idx())
			{
			case 0: // bring on
				push(to);
				hash ^= ophashes[offPieces[colour]][colour];
				offPieces[colour]--;
				hash ^= ophashes[offPieces[colour]][colour];
				break;
			case 1: // translate
				pop(from);
				push(to);
				break;
			case 2: // back to start
				pop(from);
				incOffPieces(colour);
				offside = true;
				break;
			case ScoreGoal.IDX:
				pop(from);
				hash ^= ghashes[goals[colour]][colour];
				goals[colour]++;
				hash ^= ghashes[goals[colour]][colour];
				// Reaching five goals ends the game in the mover's favour.
				if (goals[colour] >= 5) winner = mover;
				break;
			}
			// After the second move, a return to start ends the turn at once with no slide;
			// otherwise the spare tile is slid in.
			if (turnType == TT_MOVE_1)
			{
				turnType = TT_MOVE_2;
				// Remembered so the second move cannot reverse the first, and so the slide row
				// follows the second move's target.
				setLast(from, to);
			}
			else if (offside)
			{
				advp();
				turnType = TT_MOVE_1;
				setLast(-1, -1);
			}
			else
			{
				turnType = TT_SLIDE;
				setLast(from, to);
			}
			break;
		case TT_SLIDE:
			doSlide(ai);
			break;
		}
		hash ^= tthashes[turnType];
		hash ^= phashes[mover];
	}

	/**
	 * Keys for the last move sit in rows LAST_IDX and LAST_IDX + 1, indexed by value + 1, so -1
	 * uses column 0.
	 */
	private void setLast(int from, int to)
	{
		hash ^= hashes[LAST_IDX][lastFrom + 1];
		hash ^= hashes[LAST_IDX + 1][lastTo + 1];
		lastFrom = from; lastTo = to;
		hash ^= hashes[LAST_IDX][lastFrom + 1];
		hash ^= hashes[LAST_IDX + 1][lastTo + 1];
	}

	private void doSlide(ActionInstance ai)
	{
		Slide s = (Slide) ai;
		int to = s.row * 8, tile = s.tile;
		// The whole row is hashed out here and back in after the shift, covering every cell that
		// moved.
		for (int c = 0; c < 8; c++) hash ^= hashes[1 + board[to + c]][to + c];
		if (s.side == 0) // insert at row start, pushing the last tile off
		{
			// The pushed-off tile's turtle count becomes the new spare kind.
			int offType = (board[to + 6] == -1 ? 1 : 0) + (board[to + 7] == -1 ? 1 : 0);
			setOffType(offType);
			// Pieces on the pushed-off tile go back to their owners' supplies.
			if (board[to + 6] > 0) returnToStart(board[to + 6]);
			if (board[to + 7] > 0) returnToStart(board[to + 7]);
			// Shifts two cells right, working from the end so each value is copied before it is
			// overwritten.
			for (int c = 7; c >= 2; c--) board[to + c] = board[to + c - 2];
			board[to    ] = (tile & 1) == 0 ? 0 : -1;
			board[to + 1] = (tile & 2) == 0 ? 0 : -1;
		}
		else // insert at row end, pushing the first tile off
		{
			int offType = (board[to] == -1 ? 1 : 0) + (board[to + 1] == -1 ? 1 : 0);
			setOffType(offType);
			if (board[to    ] > 0) returnToStart(board[to]);
			if (board[to + 1] > 0) returnToStart(board[to + 1]);
			for (int c = 0; c <= 5; c++) board[to + c] = board[to + c + 2];
			board[to + 6] = (tile & 1) == 0 ? 0 : -1;
			board[to + 7] = (tile & 2) == 0 ? 0 : -1;
		}
		for (int c = 0; c < 8; c++) hash ^= hashes[1 + board[to + c]][to + c];
		advp();
		turnType = TT_MOVE_1;
	}

	private void incOffPieces(int col)
	{
		hash ^= ophashes[offPieces[col]][col];
		offPieces[col]++;
		hash ^= ophashes[offPieces[col]][col];
	}

	/**
	 * Reads the packed stack 2 bits at a time and returns one piece per colour code found; for 6
	 * that is colour 2, then colour 1.
	 */
	private void returnToStart(int stack)
	{
		for (int temp = stack; temp > 0; temp >>>= 2)
		{
			int col = temp & 3;
			incOffPieces(col);
		}
	}

	private void push(int to)
	{
		hash ^= hashes[1 + board[to]][to];
		// The new piece goes into the low bits, so the height grows by one; callers first check
		// that the height is under 3.
		board[to] = (board[to] << 2 | colour);
		hash ^= hashes[1 + board[to]][to];
	}

	private void pop(int from)
	{
		hash ^= hashes[1 + board[from]][from];
		board[from] = board[from] >> 2;
		hash ^= hashes[1 + board[from]][from];
	}

	private void setOffType(int type)
	{
		// All three counts are rehashed because any of them may change.
		for (int i = 0; i <= 2; i++) hash ^= offhashes[off[i]][i];
		for (int i = 0; i <= 2; i++) off[i] = 0;
		off[type]++;
		for (int i = 0; i <= 2; i++) hash ^= offhashes[off[i]][i];
	}

	/**
	 * Ends the turn: next player, cleared last move, other colour.
	 */
	private void advp()
	{
		advancePlayer();
		setLast(-1, -1);
		colour ^= 3;
	}

	@Override
	public final List<Skin> skins()
	{
		List<Skin> skins = super.skins();
		skins.add(new StackSkin());
		skins.add(new IconSkin());
		skins.add(new TileSkin());
		return skins;
	}

	@Override
	public String getPlayerName(int who)
	{
		if (turnType <= TT_CHOOSE_SIDES)
			return (who == 1 ? "Player 1" : "Player 2");
		// mover equal to colour means player 1 holds orange, which is colour 1.
		if (colour == mover)
			return who == 1 ? "Player 1 (Orange)" : "Player 2 (Blue)";
		return who == 1 ? "Player 1 (Blue)" : "Player 2 (Orange)";
	}

	@Override
	public String stateDescription(ViewerType viewerType, int who)
	{
		if (isTerminal()) return super.stateDescription();
		switch(turnType)
		{
		case TT_TILE_BOARD: return getOwnerName() + " to place a tile";
		case TT_TILE_OFF: return getOwnerName() + " to select a tile";
		case TT_CHOOSE_SIDES: return getOwnerName() + " to choose a colour";
		case TT_MOVE_1: return getOwnerName() + " to move (1/2)";
		case TT_MOVE_2: return getOwnerName() + " to move (2/2)";
		case TT_SLIDE: return getOwnerName() + " slide in a tile";
		}
		return super.stateDescription();
	}

	@Override
	public List<DrawableItem> drawables(ViewerType viewerType, int viewer, Object resolver)
	{
		Drawer drawer = (Drawer) resolver;
		List<DrawableItem> drawables = super.drawables(resolver);
		// Draws a tile image for each slot laid so far, at the first cell of each two-cell tile.
		for (int cell = 0; cell < topology.cellCount() && cell < 2 * histCount; cell += 2)
		{
			int tile = (board[cell] == -1 ? 1 : 0) + (board[cell + 1] == -1 ? 2 : 0);
			drawables.add(new DrawableItem(cell, TileSkin.key(1, tile)));
		}
		for (int cell : topology.liveCells())
		if (board[cell] > 0)
		{
			StackSkin.render(drawer, board[cell]);
			drawables.add(new DrawableItem(cell, StackSkin.key(board[cell])));
		}
		for (int col = 1; col <= 2; col++)
		if (goals[col] > 0)
		{
			StackSkin.render(drawer, col);
			drawables.add(new DrawableItem(goalDisplayCell(col), StackSkin.key(col)));
			if (goals[col] > 1)
			{
				drawText(drawables, drawer, Integer.toString(goals[col]), goalDisplayCell(col));
			}
		}
		for (int col = 1; col <= 2; col++)
		for (int i = 0; i < offPieces[col]; i++)
		{
			StackSkin.render(drawer, col);
			drawables.add(new DrawableItem(homePieceCell(col, i), StackSkin.key(col)));
		}
		if (turnType == TT_SLIDE)
		{
			// Uses the same slide-row rule as generateActions and marks both ends of each allowed
			// row.
			int sRow = lastTo >= 0 ? topology.getCell(lastTo).gridPos[1] : 0;
			int eRow = lastTo >= 0 ? topology.getCell(lastTo).gridPos[1] + 1 : topology.dimensions()[1];
			for (int row = sRow; row < eRow; row++)
			{
				drawables.add(new DrawableItem(slideCell(row, 0), IconSkin.key(4)));
				drawables.add(new DrawableItem(slideCell(row, 1), IconSkin.key(3)));
			}
		}
		for (int tile = 0; tile < 4; tile++)
		{
			int type = Integer.bitCount(tile);
			if (off[type] > 0) drawables.add(new DrawableItem(offTileCell(tile), TileSkin.key(1, tile)));
		}
		return drawables;
	}

	protected static void drawText(List<DrawableItem> result, Drawer drawer, String text, int cell)
	{
		String key = text;
		if (!drawer.containsKey(key))
		{
			BufferedImage bi = FontUtilities.createShadowedText(text, 1.0, Colours.IVORY.getColour(), drawer.cellSize() / 2, drawer.cellSize() / 2);
			drawer.add(key, new ImageSet(-bi.getWidth() / 2, -bi.getHeight() / 2, 16, bi));
		}
		result.add(new DrawableItem(cell, key));
	}

	private int goalDisplayCell(int col)
	{
		// Display positions lie past the board: slide arrows at offsets 0–11, spare tiles at
		// 13–16, goal piles at 18 and 23, and home pieces from 24, eight per colour.
		return topology.cellCount() + 6*3 + (col == 1 ? 5 : 0);
	}

	int offTileCell(int tile)
	{
		return topology.cellCount() + 6*2 + 1 + tile;
	}

	int slideCell(int row, int side)
	{
		return topology.cellCount() + side * 6 + row;
	}

	int homePieceCell(int col, int offset)
	{
		return topology.cellCount() + 6*4 + (col - 1) * 8 + offset;
	}

	int[] allHome()
	{
		int[] cells = new int[8];
		for (int i = 0; i < 7; i++) cells[i] = homePieceCell(colour, i);
		return cells;
	}

	int[] allGoals()
	{
		int[] cells = new int[8];
		for (int i = 0; i < 7; i++) cells[i] = homePieceCell(colour ^ 3, i);
		return cells;
	}

	int homePieceCell() // cell of the last piece still at home
	{
		return homePieceCell(colour, offPieces[colour] - 1);
	}

	int goalCell()
	{
		// The goal marker sits at offset 3 of the opponent colour's home row.
		return homePieceCell(colour ^ 3, 3);
	}

	@Override
	public int[] getOwnedPieceCounts()
	{
		return new int[]{0, 8, 8};
	}

	@Override
	public final void initHashes(int pieceDim, int boardDim, int playerDim)
	{
		Random r = HashGenerator.classRng(this.getClass());
		// The 66 rows cover the cell-value keys and the two last-move rows starting at LAST_IDX.
		hashes = HashGenerator.hashArray2D(r, 64 + 2, boardDim + 2);
		// 13 rows for spare counts 0 to 12.
		offhashes = HashGenerator.hashArray2D(r, 12 + 1, 3);
		// 9 rows for 0 to 8 pieces at home.
		ophashes = HashGenerator.hashArray2D(r, 9, 3);
		ghashes = HashGenerator.hashArray2D(r, 9, playerDim);
		phashes = HashGenerator.hashArray1D(r, playerDim);
		tthashes = HashGenerator.hashArray1D(r, 6);
		chashes = HashGenerator.hashArray1D(r, playerDim + 2);
	}

	@Override
	public void nullMove() { defaultNullMove(); }

	@Override
	public int[] recommendedMoveOrder(int searchPlayer, int maxDepth, int currentDepth, int numVisits)
	{
		ThreadLocalRandom r = ThreadLocalRandom.current();
		int n = numActions();
		// Moves are searched in random order.
		int[] order = FastMaths.randomPermutation(r, n);
		return order;
	}

	/**
	 * Rewards progress: orange scores more on higher rows, blue on lower ones.
	 */
	private final static int[][] ROW_SCORES =
	{
		{},
		{1, 3, 6, 10, 15, 21}, // orange
		{21, 15, 10, 6, 3, 1}  // blue
	};
	/**
	 * Bonus for the four central columns.
	 */
	private final static int[] COL_SCORES = {0, 0, 1, 1, 1, 1, 0, 0};

	private final static int rowScoreWt = 10;
	private final static int colScoreWt = 50;
	private final static int goalWt = 600;
	private final static int moveWt = 10;
	private final static int goalPotentialWt = 60;

	@Override
	public int[] calcHeuristics()
	{
		int[] scores = new int[numPlayers+1];

		// need a reverse lookup for colour
		int colourOwner[] = mover == colour ? new int[]{0, 1, 2} : new int[]{0, 2, 1};
		for (int cell : topology.liveCells())
		if (board[cell] > 0)
		{
			int top = board[cell] & 3;
			// Scores every piece in the top run of one colour, so two matching top pieces score
			// the cell twice.
			for (int temp = board[cell]; temp != 0; temp >>= 2)
			{
				int col = temp & 3;
				if (col != top) break;
				int[] coords = topology.getCell(cell).gridPos;
				// An orange piece at row 3, column 2 earns 10*10 + 1*50 = 150 before the move
				// terms.
				int score = ROW_SCORES[col][coords[1]] * rowScoreWt;
				score += COL_SCORES[coords[0]] * colScoreWt;
				// account for ability to score a goal
				int ht = calcHeight(board[cell]);
				// Repeats the move tests of generateActions, adding moveWt for each legal
				// direction and goalPotentialWt when the piece could leave by its goal side.
				for (int d = 0; d < 4; d++)
				{
					int[] ray = topology.radials()[cell][d];
					if (ray.length < ht)
					{
						if (d == FWD[col]) score += goalPotentialWt;
					}
					else
					{
						int to = ray[ht - 1];
						if (  cell != lastTo || to != lastFrom)
						if (board[to] != TURTLE)
						if (calcHeight(board[to]) < 3)
						{
							boolean isLegal = true;
							for (int i = 0; i < ht - 1; i++)
							if (calcHeight(board[ray[i]]) > ht)
							{
								isLegal = false;
							}
							if (isLegal) score += debug ? 1.5*moveWt : moveWt;
						}
					}
				}
				int who = colourOwner[col];
				scores[who] += col == top ? score : 0;
			}
		}
		for (int col = 1; col <= 2; col++) scores[colourOwner[col]] += goals[col] * goalWt;
		return scores;
	}

	@Override
	public boolean isStable()
	{
		return true;
	}

	@Override
	public boolean isHeuristic() { return true; }
}
