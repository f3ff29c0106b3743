/*
 * Measures two searches over numGames games and checks the principal variation that each reports.
 * Both play on one domain, and which search moves is chosen from the mover and the game number, so
 * the searches trade seats every game. After each search its "PV" stat, when it is an int array,
 * is replayed on a copy of the position before the real move is applied. Per-search totals then
 * feed an HTML table.
 */
package aiai.analysis;

import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;

import search.Search;
import search.WorkerListener;

/**
 * Plays games between two searches (seats swapping each game), timing every move and replaying
 * each principal variation: a PV with one player moving twice in a row (a double move), or with
 * an illegal move, is counted and the first few are listed.
 */
public final class PvDoubleMoveTest
{
	private static final int EXAMPLES = 10;

	private PvDoubleMoveTest()
	{
	}

	public static String test(DomainWrapper dw, Search s1, Search s2, WorkerListener listener, int numGames) throws Exception
	{
		Search[] searches = {s1, s2};
		double[] secs = new double[2];
		// Each array is indexed by search, 0 for s1 and 1 for s2.
		long[] moves = new long[2], pvLength = new long[2], doubles = new long[2], illegal = new long[2];
		long realDoubles = 0;
		StringBuilder examples = new StringBuilder();
		int shown = 0;
		listener.startWork(numGames);
		for (int game = 0; game < numGames && !listener.isStopRequested(); game++)
		{
			Domain dom = dw.newInstance();
			// Reset for each game, so the first move of a game never counts as a real double move.
			int lastOwner = -1;
			while (!dom.isTerminal())
			{
				int owner = dom.getOwner();
				if (owner == lastOwner)
					realDoubles++;
				lastOwner = owner;
				// Example: in game 0 player 1 gets search 0 and player 2 gets search 1; in game 1
				// the parity flips and player 1 gets search 1.
				int idx = ((owner - 1) + game) & 1;
				long t0 = System.nanoTime();
				String move = searches[idx].search(null, dom.deepCopy(), null);
				secs[idx] += (System.nanoTime() - t0) / 1e9;
				moves[idx]++;
				if (searches[idx].stats().get("PV") instanceof int[] pv)
				{
					pvLength[idx] += pv.length;
					Domain replay = dom.deepCopy();
					// Starting at -1 means the first PV move cannot be a double; the break after a
					// double or an illegal index means each PV counts at most once.
					int previous = -1;
					for (int i = 0; i < pv.length && !replay.isTerminal(); i++)
					{
						if (pv[i] < 0 || pv[i] >= replay.numActions())
						{
							illegal[idx]++;
							break;
						}
						if (replay.getOwner() == previous)
						{
							doubles[idx]++;
							// shown keeps counting past EXAMPLES, so only the first ten doubles
							// over both searches are listed.
							if (shown++ < EXAMPLES)
								examples.append("<li>Game ").append(game + 1).append(", move ").append(dom.historyCount()).append(", search ")
										.append(idx + 1).append(": ").append(replay.actionDescription(pv[i])).append(" by ")
										.append(replay.getPlayerName(previous)).append(" again</li>\n");
							break;
						}
						previous = replay.getOwner();
						replay.applyNthAction(pv[i]);
					}
				}
				DomainUtils.applyAction(dom, move);
			}
			listener.reportProgress(game + 1);
		}
		StringBuilder sb = new StringBuilder("<html><body><h2>PV double moves</h2>\n<table border=1>\n");
		sb.append("<tr><th>Search</th><th>Moves</th><th>Mean secs/move</th><th>Mean PV length</th><th>PVs with double moves</th><th>Illegal PVs</th></tr>\n");
		for (int i = 0; i < 2; i++)
			sb.append("<tr><td>").append(i + 1).append(": ").append(searches[i]).append("</td><td>").append(moves[i]).append("</td><td>")
					.append(Definitions.twodp.format(moves[i] == 0 ? 0 : secs[i] / moves[i])).append("</td><td>")
					.append(Definitions.twodp.format(moves[i] == 0 ? 0 : (double) pvLength[i] / moves[i])).append("</td><td>").append(doubles[i])
					.append("</td><td>").append(illegal[i]).append("</td></tr>\n");
		sb.append("</table>\n<p>Moves in play made by the same player as the move before: ").append(realDoubles).append("</p>\n");
		if (shown > 0)
			sb.append("<ul>\n").append(examples).append("</ul>\n");
		sb.append("</body></html>");
		listener.endWork("PV test complete.");
		return sb.toString();
	}
}
