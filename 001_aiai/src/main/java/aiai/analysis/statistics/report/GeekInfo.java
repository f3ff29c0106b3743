/*
 * Looks up this game from the bgg_url in the domain config and shows the result as a report
 * section and two table cells. doCalculations stores the URL, and either the fetched game map or
 * the exception text, in config, which the base class then saves as JSON. paragraph,
 * htmlTableOfContents and results read only those config entries, so the section stays hidden
 * until a non-empty URL has been stored.
 */
package aiai.analysis.statistics.report;

import aiai.analysis.statistics.GeekRatings;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONParserException;
import aiai.core.utility.json.JSONUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import search.WorkerListener;

/**
 * Ratings of this game from the board game database (see GeekRatings), for a definition with a bgg_url.
 */
public final class GeekInfo extends BaseGameStat
{
	private static final String GAME = "bggGame";
	private static final String URL = "bggUrl";
	private static final String ERROR = "error";
	private static final String TITLE = "Board Game Database";
	/**
	 * Pairs of a key in the fetched game map and its row label, printed in this order; a key the
	 * map lacks gives no row.
	 */
	private static final String[][] ROWS = {{"name", "Name"}, {"year", "Published"}, {"rank", "Rank"}, {"average", "Average rating"},
			{"bayesAverage", "Bayesian average"}, {"usersRated", "Users rated"}, {"weight", "Weight (1-5)"}};

	public GeekInfo(DomainWrapper dw, GameReport parent) throws IOException, JSONParserException
	{
		super(dw, parent);
	}

	@Override
	protected void doCalculations(WorkerListener listener)
	{
		listener.startWork(1);
		String url = JSONUtilities.findString(dw.domConfig(), "bgg_url", "");
		// The old game and error are cleared first, so a failed or skipped fetch cannot leave
		// stale data beside the new URL.
		config.remove(GAME);
		config.remove(ERROR);
		config.put(URL, url);
		// An empty URL skips the fetch and leaves GAME absent, so updateRequired stays true and
		// every later run reads the config again.
		if (!url.isEmpty()) try
		{
			config.put(GAME, GeekRatings.fetchGame(url));
		}
		catch (Exception e)
		{
			config.put(ERROR, e.toString());
		}
		listener.endWork("Board game database info complete.");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void paragraph(StringBuilder report)
	{
		String url = (String) config.get(URL);
		if (url == null || url.isEmpty())
			return;
		report.append("<div class=\"section\">\n");
		heading(report, TITLE);
		report.append("<p><a href=\"").append(url).append("\">").append(url).append("</a></p>\n");
		Map<String, Object> game = (Map<String, Object>) config.get(GAME);
		if (game == null)
			report.append("<p class=\"warning\">Not available: ").append(config.get(ERROR)).append("</p>\n");
		else
		{
			report.append("<table class = \"compact_report\">\n");
			for (String[] row : ROWS)
				if (game.containsKey(row[0]))
					report.append("<tr><th>").append(row[1]).append("</th><td>").append(game.get(row[0])).append("</td></tr>\n");
			report.append("</table>\n");
		}
		report.append("</div>\n\n");
	}

	@Override
	public void htmlTableOfContents(StringBuilder sb)
	{
		String url = (String) config.get(URL);
		if (url != null && !url.isEmpty())
			tocEntry(sb, TITLE);
	}

	@Override
	protected boolean updateRequired()
	{
		// A missing game, from no URL or a failed fetch, makes each run fetch again; a stored game
		// is reused until an update is forced.
		return !config.containsKey(GAME);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List<String> results()
	{
		Map<String, Object> game = (Map<String, Object>) config.get(GAME);
		List<String> results = new ArrayList<>();
		// getOrDefault gives a blank cell when the map lacks the key, so there are always two
		// cells to match the two headers.
		results.add(game == null ? "" : String.valueOf(game.getOrDefault("rank", "")));
		results.add(game == null ? "" : String.valueOf(game.getOrDefault("average", "")));
		return results;
	}

	@Override
	protected List<String> headers()
	{
		List<String> headers = new ArrayList<>();
		headers.add("BGG rank");
		headers.add("BGG rating");
		return headers;
	}

	@Override
	public boolean isGameConsumer()
	{
		return false;
	}
}
