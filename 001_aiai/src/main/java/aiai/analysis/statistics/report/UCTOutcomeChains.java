/*
 * Plays a chain of two-player UCT matches whose playout budget doubles at each level. It stores
 * one row of tallies per level in the shared config, and renders those rows as an HTML table.
 * doCalculations must run first, because paragraph, htmlTableOfContents and results only read the
 * stored rows. Each level's strong search becomes the next level's opponent, unless selfPlay gives
 * each level a fresh copy of itself. The static uct helper is also used by UCTStrategyChains.
 */
package aiai.analysis.statistics.report;

import aiai.analysis.Play;
import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.statistics.BayesianStats;
import aiai.core.statistics.ConfidenceIntervals;
import aiai.core.utility.json.JSONParserException;
import aiai.core.utility.json.JSONUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import search.Search;
import search.UCT;
import search.WorkerListener;
import search.test.Random;

/**
 * A chain of UCT levels, each with twice the playouts of the one before, showing how the outcome
 * of the game (first player wins, draws, game length) moves as play gets stronger. With self play
 * each level plays itself; otherwise each level plays the level before (the first plays Random),
 * which also measures the gain in strength from each doubling.
 */
public class UCTOutcomeChains extends BaseGameStat
{
	/**
	 * Config key of the list of per-level rows; each row holds iterations, opponent, games, the
	 * three outcome counts, score and mean length.
	 */
	private static final String ROWS = "levels";
	private static final ConfidenceIntervals CONFIDENCE = ConfidenceIntervals.fromPct(95);

	protected final boolean selfPlay;

	public UCTOutcomeChains(DomainWrapper dw, GameReport parent, boolean selfPlay) throws IOException, JSONParserException
	{
		super(dw, parent);
		this.selfPlay = selfPlay;
	}

	/** parameter keys carry the class name, so each chain of the family keeps its own settings */
	private String key(String name)
	{
		// UCTOutcomeChainsSingle thus reads keys such as UCTOutcomeChainsSingleLevels rather than
		// UCTOutcomeChainsLevels.
		return getClass().getSimpleName() + name;
	}

	/** @return UCT playouts at the given level (0 is the first) */
	protected long iterations(int level)
	{
		// The max keeps a zero or negative base at one playout; with the default base 2, level 0
		// gets 2 playouts, level 3 gets 16 and level 7 gets 256.
		return Math.max(1, JSONUtilities.findLong(config, key("BaseIterations"), 2)) << level;
	}

	protected String title()
	{
		return selfPlay ? "UCT Outcome Chains (self play)" : "UCT Outcome Chains";
	}

	/**
	 * Builds a UCT search from its own defaults with a playout cap and quiet mode, so each call
	 * gives a separate search object.
	 */
	static Search uct(long its)
	{
		Search s = new UCT();
		Map<String, Object> params = s.defaults();
		params.put("maxSearchSecs", -1.0d);
		params.put("maxIterations", its);
		params.put("quietMode", Boolean.TRUE);
		s.init(params);
		return s;
	}

	@Override
	protected void doCalculations(WorkerListener listener)
	{
		// Seats and win counts below assume exactly players 1 and 2; for any other count it
		// returns without storing rows or calling endWork.
		if (dw.domain().numAgents() != 2)
			return;
		int levels = JSONUtilities.findInt(config, key("Levels"), 8);
		int games = JSONUtilities.findInt(config, key("GamesPerLevel"), 20);
		// Wall-clock deadline, checked before each level and each game, so a level can end early
		// with fewer games in its row.
		long end = System.currentTimeMillis() + (long) (1000 * JSONUtilities.findDouble(config, key("MaxSecs"), 600));
		listener.startWork(levels * games);
		List<Map<String, Object>> rows = new ArrayList<>();
		Search previous = new Random();
		String previousName = "Random";
		int progress = 0;
		for (int level = 0; level < levels && System.currentTimeMillis() < end && !listener.isStopRequested(); level++)
		{
			long its = iterations(level);
			Search strong = uct(its);
			// Without self play the opponent is the very search object that was the last level's
			// strong side, or Random at level 0.
			Search opponent = selfPlay ? uct(its) : previous;
			int p1 = 0, draws = 0, p2 = 0, points = 0, length = 0, played = 0;
			for (int g = 0; g < games && System.currentTimeMillis() < end && !listener.isStopRequested(); g++)
			{
				Domain d = dw.newInstance();
				// Seats alternate so first-move advantage evens out: even g gives the opponent
				// player 1, odd g gives it to the strong search.
				boolean strongFirst = (g & 1) == 1;
				Play.PlayStats stats = Play.playNoLogging(null, 0, null, new Domain[]{d},
						strongFirst ? new Search[]{strong, opponent} : new Search[]{opponent, strong}, false);
				listener.reportProgress(++progress);
				// A failed game still counts toward progress but adds nothing to the tallies or to
				// played.
				if (stats.domFatalError)
					continue;
				if (d.mcScore(1) == 1)
					p1++;
				else if (d.mcScore(2) == 1)
					p2++;
				else
					draws++;
				// With mcScore 1, 0 or -1 for the strong side this adds 2, 1 or 0, so score is
				// wins plus half the draws per game: 12 wins, 4 draws and 4 losses in 20 games
				// give 28 points, and 28/40 = 0.7.
				points += d.mcScore(strongFirst ? 1 : 2) + 1;
				length += stats.gameLength;
				played++;
			}
			// A level with no finished game ends the chain, so every stored row has games above
			// zero and row i always holds level i.
			if (played == 0)
				break;
			Map<String, Object> row = new HashMap<>();
			row.put("iterations", its);
			row.put("opponent", selfPlay ? "itself" : previousName);
			row.put("games", (long) played);
			row.put("p1Wins", (long) p1);
			row.put("draws", (long) draws);
			row.put("p2Wins", (long) p2);
			row.put("score", points / (2.0 * played));
			row.put("length", (double) length / played);
			rows.add(row);
			previous = strong;
			previousName = "UCT(" + its + ")";
		}
		config.put(ROWS, rows);
		listener.endWork(title() + " complete.");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void paragraph(StringBuilder report)
	{
		List<Map<String, Object>> rows = (List<Map<String, Object>>) config.get(ROWS);
		if (rows == null || rows.isEmpty())
			return;
		report.append("<div class=\"section\">\n");
		heading(report, title());
		report.append("<table class = \"compact_report\">\n<tr><th>Level</th><th>Playouts</th><th>Opponent</th><th>#Games</th><th>p1 Win%</th><th>Draw%</th><th>p2 Win%</th>")
				.append(selfPlay ? "" : "<th>Score (95%)</th>").append("<th>Game Length</th></tr>\n");
		for (int level = 0; level < rows.size(); level++)
		{
			Map<String, Object> row = rows.get(level);
			// games is above zero in every stored row, so the percentages below never divide by
			// zero.
			int games = ((Number) row.get("games")).intValue();
			double score = ((Number) row.get("score")).doubleValue();
			// Built from the mean score and game count; its 95% bounds fill the Score column,
			// which self play leaves out.
			BayesianStats bs = new BayesianStats(score, games);
			report.append("<tr><td>").append(level).append("</td><td>").append(row.get("iterations")).append("</td><td>").append(row.get("opponent"))
					.append("</td><td>").append(games);
			for (String k : new String[]{"p1Wins", "draws", "p2Wins"})
				report.append("</td><td>").append(Definitions.twodp.format(100.0 * ((Number) row.get(k)).intValue() / games));
			if (!selfPlay)
				report.append("</td><td>").append(Definitions.twodp.format(bs.lowerBound(CONFIDENCE))).append(" &lt;= ")
						.append(Definitions.twodp.format(score)).append(" &lt;= ").append(Definitions.twodp.format(bs.upperBound(CONFIDENCE)));
			report.append("</td><td>").append(Definitions.twodp.format(((Number) row.get("length")).doubleValue())).append("</td></tr>\n");
		}
		report.append("</table>\n");
		report.append("<p class=\"footnote\">Each level doubles the UCT playouts of the one before. ")
				.append(selfPlay ? "Each level plays itself, so the outcome shows where stronger play takes the game."
						: "Score is the level's points against its opponent (win 1, draw 0.5); above 0.5 the doubling made it stronger.")
				.append("</p>\n</div>\n\n");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void htmlTableOfContents(StringBuilder sb)
	{
		List<Object> rows = (List<Object>) config.get(ROWS);
		if (rows != null && !rows.isEmpty())
			tocEntry(sb, title());
	}

	@Override
	public Map<String, Object> params()
	{
		Map<String, Object> params = new HashMap<>();
		params.put(key("Levels"), 8);
		params.put(key("GamesPerLevel"), 20);
		params.put(key("MaxSecs"), 600.0);
		return params;
	}

	@Override
	public void setParams(Map<String, Object> params)
	{
		copyParams(params, key("Levels"), key("GamesPerLevel"), key("MaxSecs"), key("BaseIterations"));
	}

	@Override
	protected boolean updateRequired()
	{
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List<String> results()
	{
		List<Map<String, Object>> rows = (List<Map<String, Object>>) config.get(ROWS);
		List<String> results = new ArrayList<>();
		if (rows == null || rows.isEmpty())
			results.add("");
		else
		{
			// Reports the last, strongest level's player-1 win percentage, or one empty string, so
			// the output still lines up with the single header.
			Map<String, Object> top = rows.get(rows.size() - 1);
			results.add(Definitions.twodp.format(100.0 * ((Number) top.get("p1Wins")).intValue() / ((Number) top.get("games")).intValue()));
		}
		return results;
	}

	@Override
	protected List<String> headers()
	{
		List<String> headers = new ArrayList<>();
		headers.add(title() + ": top level p1 win%");
		return headers;
	}

	@Override
	public boolean isGameConsumer()
	{
		return false;
	}
}
