package game.hypergrid;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.domain.Controller;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;

import game.BaseGame;

import java.awt.Color;
import java.util.List;
import java.util.Map;

/**
 * Hypergrid: stacks of coloured pieces on a 4x4 grid. Player 1 plays red and orange, player 2
 * blue and green. A turn adds a piece of one's colours to a stack, blows one's piece from any
 * level of a stack onto the top of a neighbouring stack, or burns an enemy piece out of a stack
 * in which one has more pieces. Stacks hold at most four. Four stacks in a row or column topped
 * by the same colour win for that colour's player.
 */
public final class Hypergrid extends BaseGame
{
	public static final int SIZE = 4, CELLS = SIZE * SIZE, MAX_HEIGHT = 4;
	public static final String[] COLOUR_NAMES = { "Red", "Orange", "Blue", "Green" };
	public static final Color[] PIECE_COLS = { new Color(0xD02020), new Color(0xF08000), new Color(0x2040D0), new Color(0x20A040) };
	/** True cell to display cell: the board takes the first display cells, in order. */
	public static final int[] BOARD_CELLS = new int[CELLS];
	/** Names by display cell: the board cells, then the two columns beside the board. */
	public static final String[] CELL_NAMES = new String[CELLS + 2 * SIZE];

	static
	{
		for (int cell = 0; cell < CELLS; ++cell)
		{
			BOARD_CELLS[cell] = cell;
			// Files are letters and ranks count from 1: cell 5 is x=1, y=1, so "b2".
			CELL_NAMES[cell] = "" + (char) ('a' + cell % SIZE) + (1 + cell / SIZE);
		}
		// Display cells past the board are blank apart from the four reserve cells named next.
		for (int i = CELLS; i < CELL_NAMES.length; ++i)
			CELL_NAMES[i] = "";
		for (int c = 0; c < COLOUR_NAMES.length; ++c)
			CELL_NAMES[offColourCell(c)] = COLOUR_NAMES[c];
	}

	/** [cell][level] colour, level 0 at the bottom. */
	int[][] stacks;
	int[] heights;

	public Hypergrid()
	{
	}

	public Hypergrid(Hypergrid that)
	{
		super(that);
		heights = that.heights.clone();
		stacks = new int[CELLS][];
		for (int cell = 0; cell < CELLS; ++cell)
			stacks[cell] = that.stacks[cell].clone();
	}

	@Override
	public Hypergrid deepCopy()
	{
		return new Hypergrid(this);
	}

	@Override
	public Map<String, Object> mglDefaults()
	{
		Map<String, Object> defaults = super.mglDefaults();
		defaults.put("size", SIZE);
		return defaults;
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException
	{
		super.init(resolver, json);
		stacks = new int[CELLS][MAX_HEIGHT];
		heights = new int[CELLS];
		// The empty board adds nothing to the hash, so it starts as the mover's key alone.
		hash = phashes[mover];
	}

	@Override
	protected void initHashes(int pieceDim, int boardDim, int playerDim)
	{
		// One key per colour and level, indexed colour * MAX_HEIGHT + level: 4 * 4 = 16 rows over
		// 16 cells.
		super.initHashes(COLOUR_NAMES.length * MAX_HEIGHT, CELLS, playerDim);
	}

	/** The display cell of a colour's reserve, in the column right of the board. */
	public static int offColourCell(int colour)
	{
		// Skips the first column beside the board: colour 2 is 16 + 4 + 2 = 22, and colour 3 is
		// 23, the last name.
		return CELLS + SIZE + colour;
	}

	public String levelName(int cell, int level)
	{
		return COLOUR_NAMES[stacks[cell][level]];
	}

	public int boardHeight(int cell)
	{
		return heights[cell];
	}

	private static int owner(int colour)
	{
		// Colours 0 and 1 belong to player 1, colours 2 and 3 to player 2.
		return colour / 2 + 1;
	}

	private void push(int cell, int colour)
	{
		// The stack must have room: a full stack indexes past MAX_HEIGHT and throws.
		stacks[cell][heights[cell]] = colour;
		hash ^= hashes[colour * MAX_HEIGHT + heights[cell]][cell];
		++heights[cell];
	}

	/** Takes the piece out of the level; those above drop down. */
	private int pull(int cell, int level)
	{
		int colour = stacks[cell][level];
		// Every piece from the level up changes level, so all their keys come out at the old
		// levels. They go back in at the new levels below. Pulling level 1 of 3 removes the keys
		// at levels 1 and 2, then re-adds the old level-2 piece at level 1.
		for (int l = level; l < heights[cell]; ++l)
			hash ^= hashes[stacks[cell][l] * MAX_HEIGHT + l][cell];
		for (int l = level; l < heights[cell] - 1; ++l)
			stacks[cell][l] = stacks[cell][l + 1];
		--heights[cell];
		for (int l = level; l < heights[cell]; ++l)
			hash ^= hashes[stacks[cell][l] * MAX_HEIGHT + l][cell];
		return colour;
	}

	@Override
	public List<ActionInstance> generateActions()
	{
		// The list is filled once per position and reused until applyAction changes it; a won game
		// offers nothing.
		if (!actions.isEmpty() || winner != 0)
			return actions;
		// With d and d + 1 this gives the steps (1,0), (0,-1), (-1,0), (0,1).
		int[] adj = { 1, 0, -1, 0 };
		for (int cell = 0; cell < CELLS; ++cell)
		{
			// Player 1 adds colours 0 and 1, player 2 colours 2 and 3.
			if (heights[cell] < MAX_HEIGHT)
				for (int colour = 2 * (mover - 1); colour < 2 * mover; ++colour)
					actions.add(new AddColour(cell, colour));
			// Own pieces minus enemy pieces; burning needs a strict majority, so a tie allows
			// none.
			int mine = 0;
			for (int l = 0; l < heights[cell]; ++l)
				mine += owner(stacks[cell][l]) == mover ? 1 : -1;
			for (int l = 0; l < heights[cell]; ++l)
			{
				if (owner(stacks[cell][l]) != mover)
				{
					if (mine > 0)
						actions.add(new Burn(cell, l));
					continue;
				}
				for (int d = 0; d < 4; ++d)
				{
					int x = cell % SIZE + adj[d], y = cell / SIZE + adj[(d + 1) % 4];
					// A piece may be blown only onto an orthogonal neighbour that is not full.
					if (x >= 0 && y >= 0 && x < SIZE && y < SIZE && heights[x + SIZE * y] < MAX_HEIGHT)
						actions.add(new Blow(cell, l, x + SIZE * y));
				}
			}
		}
		// Keeps the list non-empty when nothing else is legal.
		if (actions.isEmpty())
			actions.add(new ForcedPass());
		return actions;
	}

	@Override
	protected void applyAction(ActionInstance ai)
	{
		if (ai instanceof AddColour)
			push(((AddColour) ai).trueFrom(), ((AddColour) ai).colour);
		else if (ai instanceof Blow)
			push(((Blow) ai).trueTo(), pull(((Blow) ai).trueFrom(), ((Blow) ai).level));
		else if (ai instanceof Burn)
			pull(((Burn) ai).trueFrom(), ((Burn) ai).level());
		// The mover is checked first, so a move that completes lines for both players wins for the
		// mover.
		for (int who : new int[] { mover, 3 - mover })
			if (hasLine(who))
			{
				winner = who;
				break;
			}
		// Swap the old mover's key for the new one's.
		hash ^= phashes[mover];
		advancePlayer();
		hash ^= phashes[mover];
	}

	private int top(int cell)
	{
		// -1 never equals a colour, so an empty cell breaks any line.
		return heights[cell] == 0 ? -1 : stacks[cell][heights[cell] - 1];
	}

	/** Whether a row or column of the player's is topped by one colour. */
	boolean hasLine(int who)
	{
		for (int i = 0; i < SIZE; ++i)
			for (int vertical = 0; vertical < 2; ++vertical)
			{
				// vertical 0 scans row i (cells i*4 to i*4+3), vertical 1 column i. Diagonals are
				// not checked.
				int first = top(vertical == 0 ? i * SIZE : i);
				boolean line = first >= 0 && owner(first) == who;
				for (int j = 1; j < SIZE && line; ++j)
					line = top(vertical == 0 ? i * SIZE + j : i + j * SIZE) == first;
				if (line)
					return true;
			}
		return false;
	}

	@Override
	public Controller getController(int width, int height)
	{
		return new FeatureController(this, width, height);
	}

	@Override
	public List<Skin> skins()
	{
		List<Skin> skins = super.skins();
		skins.add(new ColSquareSkin());
		skins.add(new DiscSkin());
		return skins;
	}

	@Override
	protected List<DrawableItem> drawables(Object resolver)
	{
		List<DrawableItem> drawables = super.drawables(resolver);
		for (int cell = 0; cell < CELLS; ++cell)
			if (heights[cell] > 0)
			{
				// Only the top piece is drawn; the stack height is written when above 1.
				drawables.add(new DrawableItem(BOARD_CELLS[cell], ColSquareSkin.key(top(cell))));
				drawables.add(new DrawableItem(BOARD_CELLS[cell], DiscSkin.key(top(cell))));
				if (heights[cell] > 1 && resolver instanceof Drawer)
					drawText(drawables, (Drawer) resolver, "" + heights[cell], BOARD_CELLS[cell], Color.WHITE);
			}
		for (int colour = 0; colour < COLOUR_NAMES.length; ++colour)
			drawables.add(new DrawableItem(offColourCell(colour), DiscSkin.key(colour) + (owner(colour) == mover ? "" : "x")));
		return drawables;
	}

	@Override
	public int[] getOwnedPieceCounts()
	{
		int[] counts = new int[numPlayers + 1];
		for (int cell = 0; cell < CELLS; ++cell)
			if (heights[cell] > 0)
				counts[owner(top(cell))]++;
		return counts;
	}

	@Override
	public void nullMove()
	{
		defaultNullMove();
	}
}
