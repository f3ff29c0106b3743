/*
 * Plays random games from copies of the initial state until the playout cap, the time budget or a
 * stop request, summing lengths, legal action counts and the log10 of each branching factor. The
 * totals become means stored in config (playout count, lengths, mean branching, log10 game tree
 * complexity, playouts per second), which paragraph and results format to two decimals. The
 * section is computed only while no playout count is stored, unless an update is forced, so
 * changed parameters alone do not trigger a new run.
 */
package aiai.analysis.statistics.report;

import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONParserException;
import aiai.core.utility.json.JSONUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.HashMap;

import search.WorkerListener;

/**
 * Random playouts from the start: their lengths and branching give an estimate of the game tree
 * complexity (the product of the branching factors along a game, as a power of ten).
 */
public final class PlayoutComplexityInfo extends BaseGameStat
{
	private static final String SECS = "playoutComplexitySecs";
	private static final String MAX_PLAYOUTS = "playoutComplexityMaxPlayouts";
	private static final String PLAYOUTS = "playouts";
	private static final String MEAN_LENGTH = "meanLength";
	private static final String MIN_LENGTH = "minLength";
	private static final String MAX_LENGTH = "maxLength";
	private static final String MEAN_BRANCHING = "meanBranching";
	private static final String LOG_GTC = "log10GameTreeComplexity";
	private static final String PER_SEC = "playoutsPerSecond";
	private static final String TITLE = "Playout Complexity";
	/**
	 * Move cap per playout, so a game that does not end still stops; such a playout counts with
	 * length 100000.
	 */
	private static final int MAX_PLY = 100000;

	public PlayoutComplexityInfo(DomainWrapper dw, GameReport parent) throws IOException, JSONParserException
	{
		super(dw, parent);
	}

	@Override
	protected void doCalculations(WorkerListener listener)
	{
		double secs = JSONUtilities.findDouble(config, SECS, 10.0);
		int maxPlayouts = JSONUtilities.findInt(config, MAX_PLAYOUTS, 10000);
		listener.startWork(maxPlayouts);
		// Deadline in nanoseconds: 10.0 seconds adds 10,000,000,000 to start.
		long start = System.nanoTime(), end = start + (long) (secs * 1e9);
		int playouts = 0, minLength = Integer.MAX_VALUE, maxLength = 0;
		long sumLength = 0, sumActions = 0;
		double sumLog = 0;
		Domain initial = dw.initialState();
		// The playouts == 0 clause lets the first playout run whatever the time budget.
		while (playouts < maxPlayouts && (playouts == 0 || System.nanoTime() < end) && !listener.isStopRequested())
		{
			Domain dom = initial.deepCopy();
			int length = 0;
			// Each playout works on its own deep copy, so the initial state is never changed.
			while (!dom.isTerminal() && length < MAX_PLY)
			{
				int n = dom.numActions();
				sumActions += n;
				// Summing log10 of each branching factor gives log10 of their product: branching
				// 10, 20 and 5 sum to log10(1000) = 3.
				sumLog += Math.log10(n);
				dom.applyNthAction(ThreadLocalRandom.current().nextInt(n));
				length++;
			}
			sumLength += length;
			minLength = Math.min(minLength, length);
			maxLength = Math.max(maxLength, length);
			listener.reportProgress(++playouts);
		}
		double elapsed = (System.nanoTime() - start) / 1e9;
		config.put(PLAYOUTS, (long) playouts);
		// Mean length over playouts: lengths 30 and 50 give 40.0.
		config.put(MEAN_LENGTH, (double) sumLength / playouts);
		config.put(MIN_LENGTH, (long) minLength);
		config.put(MAX_LENGTH, (long) maxLength);
		// Actions are counted at every move and divided by all moves, so long playouts weigh more;
		// no moves at all, as when the start is terminal, gives 0.
		config.put(MEAN_BRANCHING, sumLength == 0 ? 0.0 : (double) sumActions / sumLength);
		// The mean of the per-playout logs, i.e. the log of the geometric mean of the products:
		// products 10^2 and 10^4 give 3.
		config.put(LOG_GTC, sumLog / playouts);
		// The floor on elapsed keeps the divisor above zero.
		config.put(PER_SEC, playouts / Math.max(elapsed, 1e-9));
		listener.endWork("Playout complexity complete.");
	}

	private String f(String key)
	{
		// The key must be present; paragraph checks PLAYOUTS first, which is stored together with
		// all the other results.
		return Definitions.twodp.format(((Number) config.get(key)).doubleValue());
	}

	@Override
	public void paragraph(StringBuilder report)
	{
		if (!config.containsKey(PLAYOUTS))
			return;
		report.append("<div class=\"section\">\n");
		heading(report, TITLE);
		report.append("<table class = \"compact_report\">\n");
		ActionsPerTurnInfo.row(report, "Game tree complexity", "10<sup>" + f(LOG_GTC) + "</sup>", "Mean over playouts of the product of the branching factors along the game");
		ActionsPerTurnInfo.row(report, "Mean branching factor", f(MEAN_BRANCHING), "Legal actions per move");
		ActionsPerTurnInfo.row(report, "Mean game length", f(MEAN_LENGTH), "Moves per random playout");
		ActionsPerTurnInfo.row(report, "Game length range", config.get(MIN_LENGTH) + " - " + config.get(MAX_LENGTH), "Shortest and longest playout");
		ActionsPerTurnInfo.row(report, "Playouts/second", f(PER_SEC), "Single thread, from the start position");
		ActionsPerTurnInfo.row(report, "Samples", config.get(PLAYOUTS), "Random playouts");
		report.append("</table>\n");
		report.append("<p class=\"footnote\">Random play is not expert play: games between strong players may be shorter or longer.</p>\n");
		report.append("</div>\n\n");
	}

	@Override
	public void htmlTableOfContents(StringBuilder sb)
	{
		tocEntry(sb, TITLE);
	}

	@Override
	public Map<String, Object> params()
	{
		Map<String, Object> params = new HashMap<>();
		params.put(SECS, 10.0);
		params.put(MAX_PLAYOUTS, 10000);
		return params;
	}

	@Override
	public void setParams(Map<String, Object> params)
	{
		copyParams(params, SECS, MAX_PLAYOUTS);
	}

	@Override
	protected boolean updateRequired()
	{
		return !config.containsKey(PLAYOUTS);
	}

	@Override
	protected List<String> results()
	{
		List<String> results = new ArrayList<>();
		results.add(config.containsKey(LOG_GTC) ? f(LOG_GTC) : "");
		return results;
	}

	@Override
	protected List<String> headers()
	{
		List<String> headers = new ArrayList<>();
		headers.add("log10(game tree complexity)");
		return headers;
	}

	@Override
	public boolean isGameConsumer()
	{
		return false;
	}
}
