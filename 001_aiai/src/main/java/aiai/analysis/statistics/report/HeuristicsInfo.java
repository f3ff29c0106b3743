/*
 * Replays one game move by move and records each player's heuristic value at every position, from
 * the start through the final one. The values per player, the number of changes of the clear
 * leader, and the path of a chart of player 1's lead are stored in config. paragraph summarises
 * each player's values in a table under the chart. The game is the one set by setSingleHistory if
 * any, else the log's representative game, and updateRequired always returns true, so every
 * calculate replays it.
 */
package aiai.analysis.statistics.report;

import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.logging.Fields;
import aiai.core.utility.json.JSONParserException;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import search.Heuristic;
import search.WorkerListener;

/**
 * Heuristic values of each player along the representative logged game (or the current game),
 * charted as player 1's lead over the best of the others.
 */
public final class HeuristicsInfo extends BaseGameStat
{
	private static final String VALUES = "valuesByPlayer";
	private static final String CHART = "chart";
	private static final String LEAD_CHANGES = "leadChanges";
	private static final String TITLE = "Heuristics";

	public HeuristicsInfo(DomainWrapper dw, GameReport parent) throws IOException, JSONParserException
	{
		super(dw, parent);
	}

	@Override
	protected void doCalculations(WorkerListener listener)
	{
		// Old values are removed first, so a domain without heuristics, or a log with no
		// representative game, hides the section instead of showing stale numbers.
		config.remove(VALUES);
		if (!dw.domain().isHeuristic())
			return;
		int[] history;
		Domain dom;
		if (optionalHistory == null)
		{
			Map<Fields, Object> game = parent.getRepresentativeGame();
			if (game == null)
				return;
			history = (int[]) game.get(Fields.Moves);
			dom = dw.newInstance(((Number) game.get(Fields.Seed)).longValue());
		}
		else
		{
			history = optionalHistory;
			dom = dw.newInstance(optionalSeed);
		}
		listener.startWork(history.length + 1);
		int players = dom.numAgents();
		// List 0 stays empty so the lists are indexed by player number, 1 to players, like the
		// array from calcHeuristics; paragraph starts at 1 for this reason.
		List<List<Long>> values = new ArrayList<>();
		for (int who = 0; who <= players; who++)
			values.add(new ArrayList<>());
		// History.length moves give history.length + 1 positions, the start included.
		double[] lead = new double[history.length + 1];
		int leadChanges = 0, lastLeader = 0;
		for (int ply = 0; ply <= history.length; ply++)
		{
			int[] h = ((Heuristic) dom).calcHeuristics();
			// best is the highest value among players 2 and up; top and leader track the strict
			// maximum over all players.
			int best = Integer.MIN_VALUE, top = Integer.MIN_VALUE, leader = 0;
			boolean tie = false;
			for (int who = 1; who <= players; who++)
			{
				values.get(who).add((long) h[who]);
				if (who > 1)
					best = Math.max(best, h[who]);
				if (h[who] > top)
				{
					top = h[who];
					leader = who;
					tie = false;
				}
				else if (h[who] == top)
					tie = true;
			}
			// A shared top value means no leader; for example, values 5, 7, 7 for players 1 to 3
			// tie at 7, so leader becomes 0.
			if (tie)
				leader = 0;
			// With one player the chart shows player 1's value alone; otherwise values 5, 7, 3
			// give 5 - 7 = -2.
			lead[ply] = players > 1 ? h[1] - best : h[1];
			// Only a switch between two clear leaders counts, and lastLeader skips ties; leaders
			// 1, tie, 1, 2 give one change.
			if (leader != 0 && lastLeader != 0 && leader != lastLeader)
				leadChanges++;
			if (leader != 0)
				lastLeader = leader;
			// The last pass evaluates the final position without applying a move.
			if (ply < history.length)
				dom.applyNthAction(history[ply]);
			listener.reportProgress(ply);
		}
		config.put(VALUES, values);
		config.put(LEAD_CHANGES, (long) leadChanges);
		try
		{
			config.put(CHART, saveChart("heuristics", lead, Color.DARK_GRAY).toString());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		listener.endWork("Heuristics analysis complete.");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void paragraph(StringBuilder report)
	{
		List<List<Number>> values = (List<List<Number>>) config.get(VALUES);
		if (values == null)
			return;
		report.append("<div class=\"section\">\n");
		heading(report, TITLE);
		if (config.containsKey(CHART))
			report.append("<img src=\"").append(relativeFilename(config.get(CHART).toString())).append("\">\n");
		report.append("<table class = \"compact_report\">\n");
		report.append("<tr><th>Player</th><th>Start</th><th>Mean</th><th>Min</th><th>Max</th><th>End</th></tr>\n");
		for (int who = 1; who < values.size(); who++)
		{
			List<Number> v = values.get(who);
			// Each list has one entry per position, so at least one, which makes the mean,
			// v.get(0) and the end value defined.
			double sum = 0, min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
			for (Number n : v)
			{
				sum += n.doubleValue();
				min = Math.min(min, n.doubleValue());
				max = Math.max(max, n.doubleValue());
			}
			report.append("<tr><th>").append(dw.domain().getPlayerName(who)).append("</th><td>").append(v.get(0)).append("</td><td>")
					.append(Definitions.twodp.format(sum / v.size())).append("</td><td>").append((long) min).append("</td><td>").append((long) max)
					.append("</td><td>").append(v.get(v.size() - 1)).append("</td></tr>\n");
		}
		report.append("</table>\n");
		report.append("<p>Changes of the heuristic leader: ").append(config.get(LEAD_CHANGES)).append("</p>\n");
		report.append("<p class=\"footnote\">The chart shows player 1's heuristic value less the best of the other players' after each move of a single game.</p>\n");
		report.append("</div>\n\n");
	}

	@Override
	public void htmlTableOfContents(StringBuilder sb)
	{
		if (config.containsKey(VALUES))
			tocEntry(sb, TITLE);
	}

	@Override
	protected boolean updateRequired()
	{
		return true;
	}

	@Override
	protected List<String> results()
	{
		List<String> results = new ArrayList<>();
		results.add(config.containsKey(VALUES) ? config.get(LEAD_CHANGES).toString() : "");
		return results;
	}

	@Override
	protected List<String> headers()
	{
		List<String> headers = new ArrayList<>();
		headers.add("Heuristic lead changes");
		return headers;
	}

	@Override
	public boolean isGameConsumer()
	{
		return true;
	}
}
