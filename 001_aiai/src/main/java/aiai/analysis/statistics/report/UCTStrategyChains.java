/*
 * Runs several independent UCT searches from a copy of the start position at each level, and
 * counts the move each search returns. Playouts equal the start's action count, doubled per level.
 * The rows of counts go into the shared config, which paragraph, htmlTableOfContents and results
 * read after doCalculations has run. Per level, the report lists how many distinct moves were
 * chosen and the three most frequent, with their shares.
 */
package aiai.analysis.statistics.report;

import aiai.core.Definitions;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONParserException;
import aiai.core.utility.json.JSONUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import search.Search;
import search.WorkerListener;

/**
 * The opening strategy of UCT as its playouts double: at each level the first move is searched
 * several times and the choices are counted, showing which openings stronger play settles on.
 */
public final class UCTStrategyChains extends BaseGameStat
{
	/**
	 * Both are parameter keys; doCalculations also overwrites SAMPLES with the count it used,
	 * which the footnote prints.
	 */
	private static final String LEVELS = "strategyChainLevels";
	private static final String SAMPLES = "strategyChainSamples";
	private static final String ROWS = "strategyLevels";
	private static final String TITLE = "UCT Strategy Chains";
	/**
	 * Rows with fewer distinct moves than this pad the remaining cells with blanks.
	 */
	private static final int SHOWN = 3;

	public UCTStrategyChains(DomainWrapper dw, GameReport parent) throws IOException, JSONParserException
	{
		super(dw, parent);
	}

	@Override
	protected void doCalculations(WorkerListener listener)
	{
		int levels = JSONUtilities.findInt(config, LEVELS, 10);
		int samples = JSONUtilities.findInt(config, SAMPLES, 20);
		// With 9 start actions, level 0 uses 9 playouts, level 1 uses 18 and level 9 uses 4608;
		// the max keeps a start with no actions at one.
		long base = Math.max(1, dw.initialState().numActions());
		listener.startWork(levels * samples);
		List<Map<String, Object>> rows = new ArrayList<>();
		int progress = 0;
		// A failure in any search ends the loop, and the rows of completed levels are still
		// stored; the level in progress is dropped, since its row is added only after all its
		// samples.
		try
		{
			// Stop requests are checked only between levels, so a started level always finishes
			// its samples.
			for (int level = 0; level < levels && !listener.isStopRequested(); level++)
			{
				Map<String, Object> choices = new TreeMap<>();
				for (int i = 0; i < samples; i++)
				{
					Search s = UCTOutcomeChains.uct(base << level);
					String move = s.search(null, dw.initialState().deepCopy(), null);
					// TreeMap keeps moves in name order; merge starts a new move at 1 and adds 1
					// for a repeat.
					choices.merge(move, 1L, (a, b) -> (Long) a + (Long) b);
					listener.reportProgress(++progress);
				}
				Map<String, Object> row = new HashMap<>();
				row.put("iterations", base << level);
				row.put("choices", choices);
				rows.add(row);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		config.put(ROWS, rows);
		config.put(SAMPLES, (long) samples);
		listener.endWork(TITLE + " complete.");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void paragraph(StringBuilder report)
	{
		List<Map<String, Object>> rows = (List<Map<String, Object>>) config.get(ROWS);
		if (rows == null || rows.isEmpty())
			return;
		report.append("<div class=\"section\">\n");
		heading(report, TITLE);
		report.append("<table class = \"compact_report\">\n<tr><th>Playouts</th><th>Distinct first moves</th>");
		for (int i = 1; i <= SHOWN; i++)
			report.append("<th>Choice ").append(i).append("</th>");
		report.append("</tr>\n");
		for (Map<String, Object> row : rows)
		{
			Map<String, Object> choices = (Map<String, Object>) row.get("choices");
			long total = 0;
			for (Object v : choices.values())
				total += ((Number) v).longValue();
			List<Map.Entry<String, Object>> sorted = new ArrayList<>(choices.entrySet());
			// Most chosen first; List.sort is stable, so equal counts stay in name order. Counts
			// a:12, b:5, c:3 out of 20 read 60%, 25% and 15%.
			sorted.sort((a, b) -> Long.compare(((Number) b.getValue()).longValue(), ((Number) a.getValue()).longValue()));
			report.append("<tr><td>").append(row.get("iterations")).append("</td><td>").append(choices.size()).append("</td>");
			for (int i = 0; i < SHOWN; i++)
				report.append("<td>").append(i < sorted.size() ? sorted.get(i).getKey() + " ("
						+ Definitions.twodp.format(100.0 * ((Number) sorted.get(i).getValue()).longValue() / total) + "%)" : "&nbsp;").append("</td>");
			report.append("</tr>\n");
		}
		report.append("</table>\n");
		report.append("<p class=\"footnote\">Each row searches the start position ").append(config.get(SAMPLES))
				.append(" times with that many UCT playouts and counts the moves chosen.</p>\n</div>\n\n");
	}

	@Override
	public void htmlTableOfContents(StringBuilder sb)
	{
		if (config.containsKey(ROWS))
			tocEntry(sb, TITLE);
	}

	@Override
	public Map<String, Object> params()
	{
		Map<String, Object> params = new HashMap<>();
		params.put(LEVELS, 10);
		params.put(SAMPLES, 20);
		return params;
	}

	@Override
	public void setParams(Map<String, Object> params)
	{
		copyParams(params, LEVELS, SAMPLES);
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
		// Distinct moves at the last, strongest level, or an empty string when no rows exist.
		results.add(rows == null || rows.isEmpty() ? "" : Integer.toString(((Map<String, Object>) rows.get(rows.size() - 1).get("choices")).size()));
		return results;
	}

	@Override
	protected List<String> headers()
	{
		List<String> headers = new ArrayList<>();
		headers.add("Distinct opening choices (strongest)");
		return headers;
	}

	@Override
	public boolean isGameConsumer()
	{
		return false;
	}
}
