/*
 * Produces two HTML reports. The first plays games with a search player, then averages their
 * lengths and log10 game tree complexity estimates to get a branching factor. The second measures
 * the class size of every valid game file against the FillTheBoard class and sorts the results.
 * Both methods drive the listener through startWork, reportProgress and endWork, and both return
 * the finished page as a string.
 */
package aiai.analysis.statistics;

import aiai.analysis.Play;
import aiai.analysis.SearchUtils;
import aiai.analysis.utility.TestUtilities;
import aiai.core.Definitions;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.FileUtils;
import aiai.core.utility.ReflectionHelper;

import game.misc.FillTheBoard;

import java.util.ArrayList;
import java.util.List;

import search.WorkerListener;

/**
 * Complexity estimates: from games played by GUCT (branching factor, game length and game tree
 * complexity), and the implementation size of every game against the simplest one.
 */
public final class ComplexityStats
{
	private ComplexityStats()
	{
	}

	/**
	 * Plays numRounds games (added to the game log) with GUCT thinking maxSearchSecs a move.
	 */
	public static String test(DomainWrapper dw, WorkerListener listener, double maxSearchSecs, int numRounds) throws Exception
	{
		listener.startWork(numRounds);
		// minLength starts at Integer.MAX_VALUE so the first completed game sets it; if no game
		// completes, the early return below means it is never printed.
		int games = 0, minLength = Integer.MAX_VALUE, maxLength = 0;
		double sumLength = 0, sumLog = 0;
		for (int round = 0; round < numRounds && !listener.isStopRequested(); round++)
		{
			Play.PlayStats stats = Play.play(SearchUtils.getInstance(true, -1, maxSearchSecs, null), 0, dw.newInstance());
			listener.reportProgress(round + 1);
			// A game that ended in a domain fatal error still counts as progress but is left out
			// of every sum, so games can end up below numRounds.
			if (stats.domFatalError)
				continue;
			games++;
			sumLength += stats.gameLength;
			sumLog += stats.gameTreeComplexityEstimate;
			minLength = Math.min(minLength, stats.gameLength);
			maxLength = Math.max(maxLength, stats.gameLength);
		}
		StringBuilder sb = new StringBuilder("<html><body><h2>Complexity of ").append(dw.domain().name()).append("</h2>\n");
		if (games == 0)
			return sb.append("<p>No games completed.</p></body></html>").toString();
		// log is the mean of the per-game log10 estimates, so the complexity shown is 10 raised to
		// that mean, not the mean of the raw products.
		double length = sumLength / games, log = sumLog / games;
		sb.append("<table border=1>\n");
		sb.append("<tr><th>Games played</th><td>").append(games).append("</td></tr>\n");
		sb.append("<tr><th>Mean game length</th><td>").append(Definitions.twodp.format(length)).append(" (").append(minLength).append(" - ").append(maxLength).append(")</td></tr>\n");
		// The branching factor is 10^(log/length): a mean log of 20 over a mean length of 10 moves
		// gives 10^2 = 100. A zero length gives 0 rather than a division by zero.
		sb.append("<tr><th>Mean branching factor</th><td>").append(Definitions.twodp.format(length == 0 ? 0 : Math.pow(10, log / length))).append("</td></tr>\n");
		sb.append("<tr><th>Game tree complexity</th><td>10<sup>").append(Definitions.twodp.format(log)).append("</sup></td></tr>\n");
		sb.append("</table>\n<p>The branching factor is the geometric mean of the legal moves at each move; the game tree complexity is the product of them over a game, averaged over the games (GUCT, ")
				.append(maxSearchSecs).append("s a move).</p></body></html>");
		listener.endWork("Complexity statistics complete.");
		return sb.toString();
	}

	/**
	 * Implementation sizes of all valid games, relative to Fill The Board, largest first.
	 */
	public static String kolmogorovComplexityAll(WorkerListener listener) throws Exception
	{
		// Every ratio in the table is divided by this size.
		long reference = ReflectionHelper.getFullSize(FillTheBoard.class);
		List<String> files = FileUtils.findMatchingFiles("mgl", "mgl");
		List<Object[]> rows = new ArrayList<>();
		listener.startWork(files.size());
		int progress = 0;
		for (String file : files)
		{
			listener.reportProgress(progress++);
			try
			{
				// Invalid files are skipped silently. Any Throwable while loading is printed and
				// only that file is lost, so one broken game does not end the scan.
				if (!TestUtilities.isValid(file))
					continue;
				DomainWrapper dw = DomainWrapper.defaultForTesting(file);
				rows.add(new Object[]{ReflectionHelper.getFullSize(dw.domain().getClass()), dw.domain().name(), dw.domain().getClass().getName()});
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
		// Sorts largest first; row[0] holds the boxed long size.
		rows.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
		StringBuilder sb = new StringBuilder("<html><body><h2>Kolmogorov complexity (ish)</h2>\n<table border=1>\n");
		sb.append("<tr><th>Game</th><th>Class</th><th>Size (bytes)</th><th>Ratio to Fill The Board</th></tr>\n");
		for (Object[] row : rows)
			sb.append("<tr><td>").append(row[1]).append("</td><td>").append(row[2]).append("</td><td>").append(row[0]).append("</td><td>")
					.append(Definitions.twodp.format((Long) row[0] / (double) reference)).append("</td></tr>\n");
		sb.append("</table>\n<p>Reference (Fill The Board): ").append(reference).append(" bytes.</p></body></html>");
		listener.endWork("Kolmogorov complexity complete.");
		return sb.toString();
	}
}
