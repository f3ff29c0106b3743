package aiai.analysis.position;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;

import java.util.HashMap;
import java.util.Map;

import search.WorkerListener;

/**
 * Solves the current position for the player to move by iterative deepening over the whole game
 * tree (the other players taken as opponents), within a time limit. Proven results are cached by
 * position hash when the game's hashing is safe.
 */
public final class Solver
{
	/**
	 * The order matters: the player's choice is a plain max, so WIN > UNKNOWN > DRAW > LOSS. NAMES
	 * is indexed by these values.
	 */
	static final int LOSS = 0, DRAW = 1, UNKNOWN = 2, WIN = 3;
	private static final String[] NAMES = {"loss", "draw", "unknown", "win"};
	private static final double SECS = 10.0;

	private final int player;
	private final long end;
	private final WorkerListener listener;
	private final Map<Long, Integer> known;

	private Solver(int player, long end, WorkerListener listener, boolean hashSafe)
	{
		this.player = player;
		this.end = end;
		this.listener = listener;
		// Results are cached only when hashing is safe; otherwise known stays null.
		this.known = hashSafe ? new HashMap<>() : null;
	}

	private static class Timeout extends RuntimeException
	{
	}

	/**
	 * @return the better of two values for the chooser: the player prefers a win to an unknown to a
	 * draw, an opponent a loss (for the player) to an unknown to a draw
	 */
	static int better(boolean mine, int a, int b)
	{
		if (mine)
			return Math.max(a, b);
		// For an opponent an unknown line beats a draw or win, since it may still be a loss. DRAW
		// against WIN gives DRAW; DRAW against UNKNOWN gives UNKNOWN.
		if (a == LOSS || b == LOSS)
			return LOSS;
		if (a == UNKNOWN || b == UNKNOWN)
			return UNKNOWN;
		return Math.min(a, b);
	}

	/** @return the value of the position for the player, looking depth plies ahead */
	int value(Domain dom, int depth)
	{
		if (dom.isTerminal())
		{
			int score = dom.mcScore(player);
			return score > 0 ? WIN : score < 0 ? LOSS : DRAW;
		}
		// Hitting the horizon gives UNKNOWN, which is never cached.
		if (depth == 0)
			return UNKNOWN;
		// Only proven results are stored, so a cached value holds at any depth.
		Integer cached = known == null ? null : known.get(dom.hash());
		if (cached != null)
			return cached;
		// Timeout unwinds the whole search and is caught in test.
		if (System.currentTimeMillis() > end || (listener != null && listener.isStopRequested()))
			throw new Timeout();
		boolean mine = dom.getOwner() == player;
		// The start is the worst value for the chooser. A non-terminal position with no actions
		// keeps it.
		int result = mine ? LOSS : WIN;
		// The loop stops early once the chooser's best possible value is found.
		for (int i = 0; i < dom.numActions() && result != (mine ? WIN : LOSS); i++)
		{
			Domain child = dom.deepCopy();
			child.applyNthAction(i);
			result = better(mine, result, value(child, depth - 1));
		}
		if (result != UNKNOWN && known != null)
			known.put(dom.hash(), result);
		return result;
	}

	public static String test(DomainWrapper dw, WorkerListener listener) throws Exception
	{
		Domain dom = dw.domain().deepCopy();
		StringBuilder sb = new StringBuilder("<html><body><h2>Solving move ").append(dom.historyCount() + 1).append(" in ").append(dom.name()).append("</h2>\n");
		if (dom.isTerminal())
			return sb.append("<p>The game is over.</p></body></html>").toString();
		int player = dom.getOwner();
		// Hash safety is judged on the game's initial state, and the deadline is SECS from now.
		Solver solver = new Solver(player, System.currentTimeMillis() + (long) (SECS * 1000), listener, DomainUtils.isHashSafe(dw.initialState().deepCopy()));
		int[] values = new int[dom.numActions()];
		int result = UNKNOWN, depth = 0;
		listener.startWork(100);
		try
		{
			// Iterative deepening continues until the result is proven, the time runs out, or
			// depth reaches 1000.
			while (result == UNKNOWN && depth < 1000)
			{
				depth++;
				listener.reportProgress("Depth " + depth);
				listener.reportProgress(Math.min(99, depth));
				int[] next = new int[values.length];
				// The root belongs to the player, so the best value is the max over the moves.
				int best = LOSS;
				for (int i = 0; i < next.length; i++)
				{
					Domain child = dom.deepCopy();
					child.applyNthAction(i);
					// Children get depth - 1, so the root looks depth plies ahead.
					next[i] = solver.value(child, depth - 1);
					best = Math.max(best, next[i]);
				}
				// values is replaced only after a full depth completes, so after a timeout the
				// table shows the last finished depth.
				values = next;
				result = best;
			}
		}
		catch (Timeout t)
		{
			// This reports the last completed depth. A timeout at depth 1 leaves 0, and no table
			// is shown.
			depth--;
			result = UNKNOWN;
		}
		sb.append("<p>").append(dom.getPlayerName(player)).append(" to move: <b>").append(NAMES[result]).append("</b>")
				.append(result == UNKNOWN ? " after searching " + depth + " plies fully (time limit " + SECS + "s)" : " in at most " + depth + " plies").append(".</p>\n");
		if (depth > 0)
		{
			sb.append("<table border=1><tr><th>Move</th><th>Result within ").append(depth).append(" plies</th></tr>\n");
			for (int i = 0; i < values.length; i++)
				sb.append("<tr><td>").append(dom.actionDescription(i)).append("</td><td>").append(NAMES[values[i]]).append("</td></tr>\n");
			sb.append("</table>\n");
		}
		listener.endWork("Solver complete.");
		return sb.append("</body></html>").toString();
	}
}
