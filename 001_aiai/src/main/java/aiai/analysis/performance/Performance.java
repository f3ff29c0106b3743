/*
 * Measures how fast a game runs from a position. It counts random playouts for a fixed time,
 * divides one GUCT search's iterations by that search's elapsed time, and for heuristic games
 * records the depth AlphaBeta reaches in the same time. oneItem tabulates this per move of one
 * random game. allTests builds one row per valid game file, optionally averaged over a random
 * game's moves. Both report progress to the listener and return an HTML table.
 */
package aiai.analysis.performance;

import aiai.analysis.SearchUtils;
import aiai.analysis.utility.TestUtilities;
import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import search.AlphaBeta;
import search.Search;
import search.WorkerListener;

/**
 * Speed tests: random playouts per second, GUCT iterations per second and the alpha-beta depth
 * reached (heuristic games only) in a fixed time, for one game or for every game.
 */
public final class Performance
{
	public static final String PLAYOUTS_PER_SEC = "playoutsPerSecond";
	public static final String ITS_PER_SEC = "guctIterationsPerSecond";
	public static final String AB_DEPTH = "alphaBetaDepth";
	/**
	 * Time for each measurement. allTests with perMove gives each position a fifth of this.
	 */
	private static final double SECS = 1.0;
	/**
	 * Caps the number of positions measured in one game.
	 */
	private static final int MAX_MOVES_MEASURED = 30;

	private Performance()
	{
	}

	/**
	 * Measures the speed of searches from one position, each given secs seconds.
	 */
	public static Map<String, Object> measure(Domain dom, double secs) throws Exception
	{
		Map<String, Object> result = new LinkedHashMap<>();
		// The do-while below runs at least one playout, even when secs is 0.
		long end = System.nanoTime() + (long) (secs * 1e9), start = System.nanoTime();
		int playouts = 0;
		do
		{
			Domain d = dom.deepCopy();
			// A playout is capped at 100000 actions, so a game that never ends still lets the loop
			// finish.
			for (int i = 0; i < 100000 && !d.isTerminal(); i++)
				d.applyNthAction(ThreadLocalRandom.current().nextInt(d.numActions()));
			playouts++;
		}
		while (System.nanoTime() < end);
		// The rate uses the real elapsed time, including the last playout's overrun: 250 playouts
		// in 1.25s give 200 per second.
		result.put(PLAYOUTS_PER_SEC, playouts / ((System.nanoTime() - start) / 1e9));

		Search guct = SearchUtils.getBestInstance(secs);
		long t0 = System.nanoTime();
		guct.search(null, dom.deepCopy(), null);
		double elapsed = (System.nanoTime() - t0) / 1e9;
		// If the stats hold no numeric iteration count, the key is left out and the row shows an
		// empty cell.
		if (guct.stats().get("Iterations") instanceof Number its)
			result.put(ITS_PER_SEC, its.doubleValue() / elapsed);

		if (dom.isHeuristic())
		{
			Search ab = new AlphaBeta();
			Map<String, Object> params = ab.defaults();
			params.put("maxSearchSecs", secs);
			params.put("quietMode", Boolean.TRUE);
			ab.init(params);
			ab.search(null, dom.deepCopy(), null);
			// Depth is stored as a long, so the row prints it without decimals.
			if (ab.stats().get("Depth") instanceof Number depth)
				result.put(AB_DEPTH, depth.longValue());
		}
		return result;
	}

	private static void headerRow(StringBuilder sb, String first)
	{
		sb.append("<tr><th>").append(first).append("</th><th>Playouts/sec</th><th>GUCT its/sec</th><th>&alpha;&beta; depth in ")
				.append(SECS).append("s</th></tr>\n");
	}

	private static void row(StringBuilder sb, String label, Map<String, Object> m)
	{
		sb.append("<tr><td>").append(label).append("</td>");
		for (String key : new String[]{PLAYOUTS_PER_SEC, ITS_PER_SEC})
			sb.append("<td>").append(m.containsKey(key) ? Definitions.twodp.format(((Number) m.get(key)).doubleValue()) : "").append("</td>");
		sb.append("<td>").append(m.containsKey(AB_DEPTH) ? m.get(AB_DEPTH) : "-").append("</td></tr>\n");
	}

	/**
	 * @param perMove if true, every position of one random game is measured, else only the start
	 */
	public static String oneItem(DomainWrapper dw, WorkerListener listener, boolean perMove)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<html><body><h2>Performance: ").append(dw.domain().name()).append("</h2>\n<table border=1>\n");
		headerRow(sb, "Move");
		// The copy lets random moves advance play without changing the wrapper's initial state.
		Domain dom = dw.initialState().deepCopy();
		listener.startWork(perMove ? MAX_MOVES_MEASURED : 1);
		try
		{
			// Measuring stops at a terminal position, at the move cap, or on a stop request.
			for (int move = 0; !dom.isTerminal() && move < (perMove ? MAX_MOVES_MEASURED : 1) && !listener.isStopRequested(); move++)
			{
				listener.reportProgress(move);
				row(sb, Integer.toString(move), measure(dom, SECS));
				dom.applyNthAction(ThreadLocalRandom.current().nextInt(dom.numActions()));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// On failure a row holding the exception is added, and the table is still closed
			// below.
			sb.append("<tr><td colspan=4>Failed: ").append(e).append("</td></tr>\n");
		}
		sb.append("</table></body></html>");
		listener.endWork("Performance test complete.");
		return sb.toString();
	}

	/**
	 * Measures the start position (or, with perMove, the mean over the moves of a random game) of
	 * every valid game.
	 */
	public static String allTests(WorkerListener listener, boolean perMove) throws Exception
	{
		List<String> files = FileUtils.findMatchingFiles("mgl", "mgl");
		StringBuilder sb = new StringBuilder();
		sb.append("<html><body><h2>Performance (all games)").append(perMove ? ", mean over moves" : "").append("</h2>\n<table border=1>\n");
		headerRow(sb, "Game");
		listener.startWork(files.size());
		int progress = 0;
		for (String file : files)
		{
			listener.reportProgress(progress++);
			if (listener.isStopRequested())
				break;
			try
			{
				// Invalid files are skipped without adding a row.
				if (!TestUtilities.isValid(file))
					continue;
				DomainWrapper dw = DomainWrapper.defaultForTesting(file);
				listener.reportProgress(dw.domain().name());
				Domain dom = dw.initialState().deepCopy();
				Map<String, Object> sum = new LinkedHashMap<>();
				int count = 0;
				do
				{
					for (Map.Entry<String, Object> e : measure(dom, SECS / (perMove ? 5 : 1)).entrySet())
						sum.merge(e.getKey(), ((Number) e.getValue()).doubleValue(), (a, b) -> (Double) a + (Double) b);
					count++;
					if (!perMove)
						break;
					dom.applyNthAction(ThreadLocalRandom.current().nextInt(dom.numActions()));
				}
				while (!dom.isTerminal() && count < MAX_MOVES_MEASURED);
				for (Map.Entry<String, Object> e : sum.entrySet())
					e.setValue((Double) e.getValue() / count);
				if (sum.containsKey(AB_DEPTH))
					sum.put(AB_DEPTH, Definitions.twodp.format((Double) sum.get(AB_DEPTH)));
				row(sb, dw.domain().name() + " (" + FileUtils.relativeFilename(file) + ")", sum);
			}
			catch (Throwable t)
			{
				// Catching Throwable per file means one failing game adds an error row instead of
				// ending the run.
				t.printStackTrace();
				sb.append("<tr><td>").append(FileUtils.relativeFilename(file)).append("</td><td colspan=3>failed: ").append(t).append("</td></tr>\n");
			}
		}
		sb.append("</table></body></html>");
		listener.endWork("Performance tests complete.");
		return sb.toString();
	}
}
