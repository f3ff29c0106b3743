/*
 * Replays each logged game from its seed. At every position it counts the simple class name of
 * each legal action and of the action chosen. The counts are stored in config. paragraph then
 * turns them into a table of shares, and results gives the single summary column, the number of
 * distinct types played.
 */
package aiai.analysis.statistics.report;

import aiai.core.Definitions;
import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.logging.Fields;
import aiai.core.utility.json.JSONParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import search.WorkerListener;

/**
 * Counts the kinds (classes) of ActionInstance offered to the players and those actually played.
 */
public final class ActionInstanceAnalysis extends BaseGameStat
{
	private static final String RECORD_COUNT = "recordCount";
	private static final String OFFERED = "offered";
	private static final String PLAYED = "played";
	private static final String TITLE = "Action Types";

	public ActionInstanceAnalysis(DomainWrapper dw, GameReport parent) throws IOException, JSONParserException
	{
		super(dw, parent);
	}

	@Override
	protected void doCalculations(WorkerListener listener)
	{
		List<Map<Fields, Object>> games = games();
		listener.startWork(games.size());
		Map<String, Object> offered = new TreeMap<>();
		Map<String, Object> played = new TreeMap<>();
		int progress = 0;
		for (Map<Fields, Object> game : games)
		{
			// Logged moves are indexes into the action list generated at each position.
			int[] moves = (int[]) game.get(Fields.Moves);
			// Each game is rebuilt from its logged seed before its moves are replayed.
			Domain dom = dw.newInstance(((Number) game.get(Fields.Seed)).longValue());
			for (int mv : moves)
			{
				List<? extends ActionInstance> actions = dom.generateActions();
				// Every legal action counts once, so the offered total is the sum of the list
				// sizes over all positions reached.
				for (ActionInstance a : actions)
					offered.merge(a.getClass().getSimpleName(), 1L, (x, y) -> (Long) x + (Long) y);
				// The chosen action is read before applyNthAction changes the position.
				played.merge(actions.get(mv).getClass().getSimpleName(), 1L, (x, y) -> (Long) x + (Long) y);
				dom.applyNthAction(mv);
			}
			listener.reportProgress(++progress);
		}
		// The stored record count is what updateRequired passes to logUpdateRequired.
		config.put(RECORD_COUNT, (long) games.size());
		config.put(OFFERED, offered);
		config.put(PLAYED, played);
		listener.endWork("Action type analysis complete.");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void paragraph(StringBuilder report)
	{
		Map<String, Object> offered = (Map<String, Object>) config.get(OFFERED);
		Map<String, Object> played = (Map<String, Object>) config.get(PLAYED);
		// Before any calculation has run these keys are absent, and the section is left out.
		if (offered == null || played == null)
			return;
		long totalPlayed = 0;
		for (Object v : played.values())
			totalPlayed += ((Number) v).longValue();
		report.append("<div class=\"section\">\n");
		heading(report, TITLE);
		report.append("<table class = \"compact_report\">\n");
		report.append("<tr><th>Action type</th><th>Offered</th><th>Played</th><th>% of moves</th><th>% of offers taken</th></tr>\n");
		// Copying into a TreeMap lists the types alphabetically, whatever map type config holds.
		for (Map.Entry<String, Object> e : new TreeMap<>(offered).entrySet())
		{
			long o = ((Number) e.getValue()).longValue();
			// A type that was offered but never played shows 0.
			long p = played.containsKey(e.getKey()) ? ((Number) played.get(e.getKey())).longValue() : 0;
			// With 30 plays of a type out of 120 moves, % of moves is 25.00; if it was offered 200
			// times, % of offers taken is 15.00. Zero totals show 0.
			report.append("<tr><td>").append(e.getKey()).append("</td><td>").append(o).append("</td><td>").append(p).append("</td><td>")
					.append(Definitions.twodp.format(totalPlayed == 0 ? 0 : 100.0 * p / totalPlayed)).append("</td><td>")
					.append(Definitions.twodp.format(o == 0 ? 0 : 100.0 * p / o)).append("</td></tr>\n");
		}
		report.append("</table>\n");
		report.append("<p class=\"footnote\">From ").append(config.get(RECORD_COUNT)).append(" games. Offered counts every legal action in every position reached.</p>\n");
		report.append("</div>\n\n");
	}

	@Override
	public void htmlTableOfContents(StringBuilder sb)
	{
		tocEntry(sb, TITLE);
	}

	@Override
	protected boolean updateRequired()
	{
		return logUpdateRequired(RECORD_COUNT);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List<String> results()
	{
		List<String> results = new ArrayList<>();
		Map<String, Object> played = (Map<String, Object>) config.get(PLAYED);
		// Gives an empty cell when nothing has been calculated yet.
		results.add(played == null ? "" : Integer.toString(played.size()));
		return results;
	}

	@Override
	protected List<String> headers()
	{
		List<String> headers = new ArrayList<>();
		headers.add("Action types played");
		return headers;
	}

	@Override
	public boolean isGameConsumer()
	{
		return true;
	}
}
