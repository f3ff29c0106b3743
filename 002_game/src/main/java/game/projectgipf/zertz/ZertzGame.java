package game.projectgipf.zertz;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.Remove;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;

import game.BaseGame;

import java.awt.Color;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;

/**
 * Zertz on a board of rings. A turn either captures, jumping a marble over a neighbouring
 * marble onto an empty ring (compulsory, and continued with the same marble while it can), or
 * places a marble of any colour from the pool (from one's own captures once the pool is empty)
 * and then removes a free empty ring from the edge. Removing a ring that cuts off a group of
 * rings all holding marbles captures those marbles. Four white, five grey, six black or three of
 * each wins; a player who cannot move loses.
 */
public final class ZertzGame extends BaseGame
{
	/**
	 * Board values run from -1 to 3, so board[cell] + 1 indexes five hash rows, which is why
	 * initHashes asks for 5.
	 */
	public static final int REMOVED = -1, EMPTY = 0;
	private static final String[] NAMES = { "", "W", "G", "B" };
	/**
	 * Indexed by colour; entry 0 is unused.
	 */
	private static final int[] TO_WIN = { 0, 4, 5, 6 };

	/** -1 no ring, 0 empty ring, 1..3 a white, grey or black marble. */
	public int[] board;
	int[] pool;
	/** [player][colour]. */
	int[][] captured;
	/** The marble that must jump on, or -1. */
	int jumper = -1;
	/** The cell just played, whose player must now remove a ring; -1 when not. */
	int placed = -1;

	public ZertzGame()
	{
	}

	public ZertzGame(ZertzGame that)
	{
		super(that);
		board = that.board.clone();
		pool = that.pool.clone();
		// Row 0 is unused; rows 1 and 2 are the players, columns the colours.
		captured = new int[][] { that.captured[0].clone(), that.captured[1].clone(), that.captured[2].clone() };
		jumper = that.jumper;
		placed = that.placed;
	}

	@Override
	public ZertzGame deepCopy()
	{
		return new ZertzGame(this);
	}

	@Override
	public Map<String, Object> mglDefaults()
	{
		Map<String, Object> defaults = super.mglDefaults();
		defaults.put("size", 4);
		return defaults;
	}

	@Override
	public void init(Object resolver, Object json) throws FactoryException
	{
		super.init(resolver, json);
		board = new int[topology.cellCount()];
		// Every cell is hashed, removed rings included, so set() can XOR the old value out and the
		// new one in.
		hash = phashes[mover];
		for (int cell = 0; cell < board.length; ++cell)
		{
			board[cell] = topology.deadCells()[cell] ? REMOVED : EMPTY;
			hash ^= hashes[board[cell] + 1][cell];
		}
		// Marbles left by colour: 6 white, 8 grey, 10 black; index 0 unused.
		pool = new int[] { 0, 6, 8, 10 };
		captured = new int[3][4];
		jumper = -1;
		placed = -1;
	}

	@Override
	protected void initHashes(int pieceDim, int boardDim, int playerDim)
	{
		super.initHashes(5, boardDim, playerDim);
	}

	private boolean isRing(int cell)
	{
		return cell >= 0 && board[cell] != REMOVED;
	}

	/** An empty ring with two neighbouring sides open can slide out. */
	private boolean isFree(int cell)
	{
		if (board[cell] != EMPTY || cell == placed)
			return false;
		int[] adj = topology.adjacencies()[cell];
		// Neighbours are taken as consecutive pairs, the last wrapping to the first. An off-board
		// neighbour (-1) counts as open.
		for (int d = 0; d < adj.length; ++d)
			if (!isRing(adj[d]) && !isRing(adj[(d + 1) % adj.length]))
				return true;
		return false;
	}

	private void jumps(int from)
	{
		int[] adj = topology.adjacencies()[from];
		for (int d = 0; d < adj.length; ++d)
		{
			int over = adj[d];
			if (!isRing(over) || board[over] == EMPTY)
				continue;
			// The landing cell is one more step from the jumped marble in the same direction d.
			int to = topology.adjacencies()[over][d];
			if (isRing(to) && board[to] == EMPTY)
				actions.add(new Jump(from, over, to));
		}
	}

	@Override
	public List<ActionInstance> generateActions()
	{
		if (!actions.isEmpty() || winner != 0)
			return actions;
		// A pending ring removal comes first, then a jump chain in progress, then any jump, which
		// is compulsory. Placements are offered only when no jump exists.
		if (placed >= 0)
		{
			for (int cell = 0; cell < board.length; ++cell)
				if (isFree(cell))
					actions.add(new Remove(cell));
			return actions;
		}
		if (jumper >= 0)
		{
			jumps(jumper);
			return actions;
		}
		for (int cell = 0; cell < board.length; ++cell)
			if (board[cell] > EMPTY)
				jumps(cell);
		if (!actions.isEmpty())
			return actions;
		// Once the pool is empty, only colours the mover has captured can be placed.
		boolean poolEmpty = pool[1] + pool[2] + pool[3] == 0;
		for (int colour = 1; colour <= 3; ++colour)
			if (poolEmpty ? captured[mover][colour] > 0 : pool[colour] > 0)
				for (int cell = 0; cell < board.length; ++cell)
					if (board[cell] == EMPTY)
						actions.add(new ZertzAdd(cell, colour));
		return actions;
	}

	private void set(int cell, int value)
	{
		hash ^= hashes[board[cell] + 1][cell];
		board[cell] = value;
		hash ^= hashes[board[cell] + 1][cell];
	}

	@Override
	protected void applyAction(ActionInstance ai)
	{
		boolean turnOver = true;
		if (ai instanceof Jump)
		{
			Jump j = (Jump) ai;
			// Credit the jumped marble's colour before its cell is cleared.
			captured[mover][board[j.captures]]++;
			set(j.to, board[j.from]);
			set(j.from, EMPTY);
			set(j.captures, EMPTY);
			jumper = -1;
			// jumps() appends to actions, so the list is cleared before probing and after it. It
			// is left empty for the next generateActions.
			actions.clear();
			jumps(j.to);
			boolean more = !actions.isEmpty();
			actions.clear();
			jumper = more ? j.to : -1;
			turnOver = !more;
		}
		else if (ai instanceof ZertzAdd)
		{
			ZertzAdd a = (ZertzAdd) ai;
			// The same pool test as in generateActions, so the marble comes from where the move
			// was offered.
			if (pool[1] + pool[2] + pool[3] == 0)
				captured[mover][a.colour]--;
			else
				pool[a.colour]--;
			set(a.cell(), a.colour);
			// The player keeps the turn only if some ring can be removed. With none free, the
			// removal is skipped and the turn ends.
			placed = a.cell();
			turnOver = false;
			for (int cell = 0; cell < board.length && !turnOver; ++cell)
				turnOver = isFree(cell);
			turnOver = !turnOver;
			if (turnOver)
				placed = -1;
		}
		else if (ai instanceof Remove)
		{
			set(((Remove) ai).cell(), REMOVED);
			placed = -1;
			// The ring just removed may split the board, so look for cut-off groups now.
			captureIsolated();
		}
		// Only the mover can have gained marbles, so only the mover is checked.
		checkWin();
		if (turnOver && winner == 0)
		{
			hash ^= phashes[mover];
			advancePlayer();
			hash ^= phashes[mover];
			resetActions();
			// The new mover has no move, so the player who just moved wins.
			if (generateActions().isEmpty())
				winner = lastPlayer;
		}
	}

	/** Captures the marbles of every group of rings, apart from the largest, that is full. */
	private void captureIsolated()
	{
		// Group ids start at 1; 0 marks a cell not yet visited.
		int[] group = new int[board.length];
		int groups = 0, largest = 0, largestSize = 0;
		for (int cell = 0; cell < board.length; ++cell)
		{
			if (!isRing(cell) || group[cell] != 0)
				continue;
			int size = 0;
			ArrayDeque<Integer> todo = new ArrayDeque<>();
			todo.add(cell);
			group[cell] = ++groups;
			while (!todo.isEmpty())
			{
				int c = todo.poll();
				++size;
				for (int n : topology.adjacencies()[c])
					if (isRing(n) && group[n] == 0)
					{
						group[n] = groups;
						todo.add(n);
					}
			}
			// On a tie the group found first stays the largest. A single group is never captured.
			if (size > largestSize)
			{
				largestSize = size;
				largest = groups;
			}
		}
		for (int g = 1; g <= groups; ++g)
		{
			if (g == largest)
				continue;
			boolean full = true;
			// A group is full when none of its rings is empty.
			for (int cell = 0; cell < board.length && full; ++cell)
				full = group[cell] != g || board[cell] != EMPTY;
			if (full)
				for (int cell = 0; cell < board.length; ++cell)
					if (group[cell] == g)
					{
						// The marbles go to the mover, and the rings leave the board.
						captured[mover][board[cell]]++;
						set(cell, REMOVED);
					}
		}
	}

	private void checkWin()
	{
		int[] c = captured[mover];
		boolean each = true;
		for (int colour = 1; colour <= 3; ++colour)
		{
			if (c[colour] >= TO_WIN[colour])
				winner = mover;
			// Three of each colour wins even when no single colour reaches its target.
			each &= c[colour] >= 3;
		}
		if (each)
			winner = mover;
	}

	@Override
	public List<Skin> skins()
	{
		List<Skin> skins = super.skins();
		skins.add(new ZertzBallSkin());
		return skins;
	}

	@Override
	protected List<DrawableItem> drawables(Object resolver)
	{
		List<DrawableItem> drawables = super.drawables(resolver);
		Drawer drawer = resolver instanceof Drawer ? (Drawer) resolver : null;
		for (int cell = 0; cell < board.length; ++cell)
			if (board[cell] > EMPTY)
				drawables.add(new DrawableItem(cell, ZertzBallSkin.key(board[cell])));
			else if (board[cell] == REMOVED && !topology.deadCells()[cell] && drawer != null)
				drawText(drawables, drawer, "\u00d7", cell, Color.RED);
		// The 4x3 cells after the board: the pool in the middle column, each player's captures
		// either side, one row per colour.
		for (int colour = 1; colour <= 3; ++colour)
		{
			// Colour 1 uses cells board.length + 3 to + 5. i = 0 is player 1's captures, 1 the
			// pool and 2 player 2's. The "x" key suffix marks captured marbles.
			int base = board.length + 3 * colour;
			int[] counts = { captured[1][colour], pool[colour], captured[2][colour] };
			for (int i = 0; i < 3; ++i)
				if (counts[i] > 0)
				{
					drawables.add(new DrawableItem(base + i, ZertzBallSkin.key(colour) + (i == 1 ? "" : "x")));
					if (drawer != null)
						drawText(drawables, drawer, "" + counts[i], base + i, Color.RED);
				}
		}
		return drawables;
	}

	@Override
	protected String stateDescription()
	{
		StringBuilder sb = new StringBuilder(super.stateDescription());
		if (!isTerminal() && placed >= 0)
			sb.append(": remove a ring");
		for (int who = 1; who <= 2; ++who)
		{
			sb.append('\n').append(getPlayerName(who)).append(':');
			for (int colour = 1; colour <= 3; ++colour)
				sb.append(' ').append(captured[who][colour]).append(NAMES[colour]);
		}
		return sb.toString();
	}

	@Override
	public int[] getOwnedPieceCounts()
	{
		int[] counts = new int[numPlayers + 1];
		// Only captured marbles count as owned; marbles on the board belong to neither player.
		for (int who = 1; who <= 2; ++who)
			for (int colour = 1; colour <= 3; ++colour)
				counts[who] += captured[who][colour];
		return counts;
	}

	@Override
	public void nullMove()
	{
		defaultNullMove();
	}
}
