/*
 * Times random playouts, GUCT search and alpha-beta depth from the start position by passing the
 * initial state and the performanceSecs parameter (1.0 by default) to the Performance class of the
 * performance package. The returned map is stored in config and read back through value, both for
 * the report rows and for the two CSV cells. updateRequired always returns true, so each calculate
 * measures again.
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

import search.WorkerListener;

/**
 * Report section for search and playout speed from the start position.
 */
public final class Performance extends BaseGameStat
{
	private static final String SECS = "performanceSecs";
	private static final String RESULTS = "measured";
	private static final String TITLE = "Performance";

	public Performance(DomainWrapper dw, GameReport parent) throws IOException, JSONParserException
	{
		super(dw, parent);
	}

	@Override
	protected void doCalculations(WorkerListener listener)
	{
		listener.startWork(1);
		try
		{
			// The full name is needed because this class has the same simple name; a failure is
			// only printed, and any results stored earlier stay in config.
			config.put(RESULTS, aiai.analysis.performance.Performance.measure(dw.initialState(), JSONUtilities.findDouble(config, SECS, 1.0)));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		listener.endWork("Performance complete.");
	}

	@SuppressWarnings("unchecked")
	private String value(String key)
	{
		Map<String, Object> m = (Map<String, Object>) config.get(RESULTS);
		if (m == null || !m.containsKey(key))
			return "";
		Object v = m.get(key);
		// Doubles are shown to two decimal places and other values as they are; a missing map or
		// key gives a blank cell.
		return v instanceof Double d ? Definitions.twodp.format(d) : v.toString();
	}

	@Override
	public void paragraph(StringBuilder report)
	{
		if (!config.containsKey(RESULTS))
			return;
		report.append("<div class=\"section\">\n");
		heading(report, TITLE);
		report.append("<table class = \"compact_report\">\n");
		ActionsPerTurnInfo.row(report, "Random playouts/second", value(aiai.analysis.performance.Performance.PLAYOUTS_PER_SEC), "From the start position, one thread");
		ActionsPerTurnInfo.row(report, "GUCT iterations/second", value(aiai.analysis.performance.Performance.ITS_PER_SEC), "Search from the start position");
		// The seconds shown are read from config when the report is written.
		ActionsPerTurnInfo.row(report, "&alpha;&beta; depth", value(aiai.analysis.performance.Performance.AB_DEPTH), "Depth completed in " + JSONUtilities.findDouble(config, SECS, 1.0) + "s (heuristic games only)");
		report.append("</table>\n");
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
		// The default offered to callers; setParams copies the key into config only when the given
		// map has it.
		params.put(SECS, 1.0);
		return params;
	}

	@Override
	public void setParams(Map<String, Object> params)
	{
		copyParams(params, SECS);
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
		results.add(value(aiai.analysis.performance.Performance.PLAYOUTS_PER_SEC));
		results.add(value(aiai.analysis.performance.Performance.ITS_PER_SEC));
		return results;
	}

	@Override
	protected List<String> headers()
	{
		List<String> headers = new ArrayList<>();
		headers.add("Playouts/second");
		headers.add("GUCT its/second");
		return headers;
	}

	@Override
	public boolean isGameConsumer()
	{
		return false;
	}
}
