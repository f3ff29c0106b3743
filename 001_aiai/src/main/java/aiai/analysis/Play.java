package aiai.analysis;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.TurnType;
import aiai.core.logging.GameLogger;
import aiai.core.logging.StatsLogger;
import aiai.core.utility.FastMaths;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import search.Search;
import search.book.Book;
import search.book.openings.OpeningTable;
import search.hash.HashTable;

/**
 * Plays whole games between searches, applying every move to each seat's domain.
 * The logging variants add the game to the game log and the per-game stats file.
 */
public final class Play
{
	private Play()
	{
	}

	/**
	 * Statistics of one game; seats are indexed from 0 (player 1 is seat 0).
	 */
	public static class PlayStats extends StatsLogger.Stats
	{
		/** true if a domain threw while the game was played; the game then ended early */
		public boolean domFatalError;
		/** the last reported search score of each seat (NaN if none) */
		public double[] aiEvaluation;
		/** the completed search depth of each move, by seat */
		final List<List<Integer>> depths = new ArrayList<>();

		PlayStats(int seats)
		{
			aiNames = new String[seats];
			sumIts = new long[seats];
			sumSecs = new double[seats];
			tableSize = new int[seats];
			misses = new long[seats];
			requests = new long[seats];
			records = new long[seats];
			samples = new int[seats];
			aiEvaluation = new double[seats];
			Arrays.fill(aiEvaluation, Double.NaN);
			for (int i = 0; i < seats; i++)
				depths.add(new ArrayList<>());
		}

		/** @return median search depth of the seat's moves, 0 if it reported none */
		public double getMedianDepth(int seatIdx)
		{
			List<Integer> d = new ArrayList<>(depths.get(seatIdx));
			if (d.isEmpty())
				return 0;
			d.sort(null);
			int n = d.size();
			// Example: depths 3,5,7,8 give 6.0, and 3,5,7 give 5.
			return (n & 1) == 1 ? d.get(n / 2) : (d.get(n / 2 - 1) + d.get(n / 2)) / 2.0;
		}
	}

	/** One search plays every seat; seat i plays on domsBySeat[i] (or the last one given). */
	public static PlayStats play(Search s, int randomMovesAtStart, Domain... domsBySeat)
	{
		return run(null, randomMovesAtStart, null, domsBySeat, new Search[]{s}, false, true);
	}

	/** Seat i is played by searchesBySeat[i], all on the one domain. */
	public static PlayStats play(int randomMovesAtStart, Domain dom, Search... searchesBySeat)
	{
		return run(null, randomMovesAtStart, null, new Domain[]{dom}, searchesBySeat, false, true);
	}

	/**
	 * @param openingsBySeat opening book of each seat, or null; strictOpening takes the best book move
	 *                       rather than any good one
	 * @param endings        end game book passed to every search (may be null)
	 */
	public static PlayStats play(OpeningTable[] openingsBySeat, int randomMovesAtStart, Book endings, Domain[] domsBySeat, Search[] searchesBySeat, boolean strictOpening)
	{
		return run(openingsBySeat, randomMovesAtStart, endings, domsBySeat, searchesBySeat, strictOpening, true);
	}

	/** As play, but nothing is written to the game log or stats file. */
	public static PlayStats playNoLogging(OpeningTable[] openingsBySeat, int randomMovesAtStart, Book endings, Domain[] domsBySeat, Search[] searchesBySeat, boolean strictOpening)
	{
		return run(openingsBySeat, randomMovesAtStart, endings, domsBySeat, searchesBySeat, strictOpening, false);
	}

	private static <T> T bySeat(T[] items, int seat)
	{
		// A shorter array reuses its last entry for the later seats, so one search or domain can
		// serve every seat. An empty array throws.
		return items[Math.min(seat, items.length - 1)];
	}

	private static PlayStats run(OpeningTable[] openings, int randomMovesAtStart, Book endings, Domain[] doms, Search[] searches, boolean strictOpening, boolean logging)
	{
		Domain main = doms[0];
		// There are always at least two seats, and at least as many as the agents and the entries
		// given.
		int seats = Math.max(2, Math.max(main.numAgents(), Math.max(doms.length, searches.length)));
		PlayStats stats = new PlayStats(seats);
		for (int i = 0; i < seats; i++)
			stats.aiNames[i] = bySeat(searches, i).getClass().getCanonicalName();
		Domain start = main.deepCopy();
		// This is timed on a copy before play starts, so the game itself is untouched.
		stats.playoutTime = timePlayout(start);
		List<Integer> moves = new ArrayList<>();
		double logBranching = 0;
		int sumActions = 0;
		try
		{
			while (!main.isTerminal())
			{
				// An owner below 1 is played by seat 0.
				int seat = Math.max(0, main.getOwner() - 1);
				Domain dom = bySeat(doms, seat);
				// a seat whose domain has ended (see below) chooses on the domain still in play
				if (dom.isTerminal())
					dom = main;
				int n = main.numActions();
				sumActions += n;
				// Chance turns count too. Math.max keeps a turn with no actions from adding
				// log10(0). Example: three turns of 10 actions each give 3.0.
				logBranching += Math.log10(Math.max(1, n));
				String move = null;
				// Priority order: chance turns, then the opening's random moves, then the book,
				// then the search. moves.size() also counts chance moves, so they use up the
				// random opening.
				if (main.getTurnType() == TurnType.RANDOM)
					move = main.actionDescription(FastMaths.selectRandom(ThreadLocalRandom.current(), main.randomActionWeights()));
				else if (moves.size() < randomMovesAtStart)
					move = main.actionDescription(ThreadLocalRandom.current().nextInt(n));
				else if (openings != null && bySeat(openings, seat) != null)
				{
					OpeningTable book = bySeat(openings, seat);
					int idx = strictOpening ? book.findBestMoveFrom(dom) : book.findGoodMoveFrom(dom);
					// A negative index means the book has no move, and the search decides instead.
					if (idx >= 0)
						move = dom.actionDescription(idx);
				}
				if (move == null)
				{
					Search s = bySeat(searches, seat);
					long t0 = System.nanoTime();
					// The search works on a copy, and only the search time is added to the seat.
					move = s.search(null, dom.deepCopy(), endings);
					stats.sumSecs[seat] += (System.nanoTime() - t0) / 1e9;
					collect(stats, seat, s);
				}
				// by index on the first domain, by description on the others (which may be other implementations)
				int mv = DomainUtils.actionIndex(main, move);
				if (mv < 0)
					throw new IllegalStateException("Unknown move: " + move);
				main.applyNthAction(mv);
				// a domain that has already ended (another implementation's rules) takes no further move
				for (Domain d : distinct(doms))
					if (d != main && !d.isTerminal())
						DomainUtils.applyAction(d, move);
				moves.add(mv);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			stats.domFatalError = true;
		}
		stats.gameLength = moves.size();
		// Integer mean: 25 actions over 4 moves gives 6.
		stats.actionCount = moves.isEmpty() ? 0 : sumActions / moves.size();
		stats.gameTreeComplexityEstimate = logBranching;
		if (logging && !stats.domFatalError)
		{
			try
			{
				// the log takes the seed and the final result from the finished game
				GameLogger.addToLog(main, moves.stream().mapToInt(Integer::intValue).toArray());
				StatsLogger.addToStats(main, stats);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return stats;
	}

	private static List<Domain> distinct(Domain[] doms)
	{
		List<Domain> result = new ArrayList<>();
		for (Domain d : doms)
			if (result.stream().noneMatch(x -> x == d))
				result.add(d);
		return result;
	}

	private static void collect(PlayStats stats, int seat, Search s)
	{
		java.util.Map<String, Object> st = s.stats();
		if (st == null)
			return;
		if (st.get("Iterations") instanceof Number its)
			stats.sumIts[seat] += its.longValue();
		if (st.get("Depth") instanceof Number depth)
			stats.depths.get(seat).add(depth.intValue());
		if (st.get("searchScore") instanceof Number score)
			stats.aiEvaluation[seat] = score.doubleValue();
		else if (Annotate.best(s) instanceof search.node.DisplayNode best)
			// tree searches (UCT family) report no score: take the value of their best root move
			stats.aiEvaluation[seat] = best.meanValue();
		// The table size is overwritten each move while the counters add up. samples counts the
		// moves that had a table.
		HashTable table = SearchUtils.getTable(s);
		if (table != null)
		{
			stats.tableSize[seat] = table.table.length;
			stats.misses[seat] += table.misses;
			stats.requests[seat] += table.requests;
			stats.records[seat] += table.records;
			stats.samples[seat]++;
		}
	}

	/** @return nanoseconds for one random playout from the given state (which is left unchanged) */
	static long timePlayout(Domain state)
	{
		Domain d = state.deepCopy();
		long t0 = System.nanoTime();
		try
		{
			// Capped at 100000 moves, so a game that never ends still returns a time. The copy is
			// made before timing starts.
			for (int i = 0; i < 100000 && !d.isTerminal(); i++)
				d.applyNthAction(ThreadLocalRandom.current().nextInt(d.numActions()));
		}
		catch (Exception e)
		{
			// a broken playout is reported through the game itself
		}
		return System.nanoTime() - t0;
	}
}
